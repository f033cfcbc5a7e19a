-- The sample map file: one mall, two floors. The build turns it into the asset SampleMall.db.
-- Coordinates are map units; outlines are "x,y;x,y;..." with the first point repeated last.
-- Render colours for areas are 0xBBGGRR; a text render's FillColor is an ARGB int.

CREATE TABLE Mall (FullName TEXT, DefaultFloor TEXT, poiID TEXT);
INSERT INTO Mall VALUES ('Sample Mall', 'Floor1', 'M001');

CREATE TABLE Floors (MapName TEXT, FloorID TEXT, FloorName TEXT, SEQ INTEGER, Path TEXT,
  Center_X TEXT, Center_Y TEXT);
INSERT INTO Floors VALUES ('Floor1', 'F1', 'Ground floor', 1, '0,0;600,0;600,900;0,900;0,0;', '300', '450');
INSERT INTO Floors VALUES ('Floor2', 'F2', 'First floor', 2, '0,0;600,0;600,900;0,900;0,0;', '300', '450');

CREATE TABLE Render (ID INTEGER PRIMARY KEY, Style INTEGER, StrokeColor INTEGER, FillColor INTEGER,
  Fontsize REAL, FontName TEXT, StrokeWidth REAL);
INSERT INTO Render VALUES (1, 2, 8947848, 15658734, 0, NULL, 4);     -- floor: grey fill and outline
INSERT INTO Render VALUES (2, 2, 13792793, 16506555, 0, NULL, 4);    -- shop: light blue, blue outline
INSERT INTO Render VALUES (3, 0, 5592405, 0, 0, NULL, 6);            -- outline only: dark grey
INSERT INTO Render VALUES (4, 1, 0, 3488229, 0, NULL, 0);            -- facility point: red fill
INSERT INTO Render VALUES (5, 0, 0, -16777216, 12, 'VMapPublic', 0); -- label: black text

-- Type 0 point, 2 area, 3 label (Path is the label's box). TextStr 'Shop' and 'Facilities' can be tapped.
CREATE TABLE Draw (ID INTEGER PRIMARY KEY, Mapid TEXT, Type INTEGER, RenderId INTEGER,
  Visible INTEGER, Path TEXT, SpotId TEXT, TextStr TEXT NOT NULL);
INSERT INTO Draw (Mapid, Type, RenderId, Visible, Path, SpotId, TextStr) VALUES
  ('Floor1', 2, 1, 1, '0,0;600,0;600,900;0,900;0,0;', 'F1', 'Floor'),
  ('Floor1', 2, 2, 1, '50,100;250,100;250,300;50,300;50,100;', 'S101', 'Shop'),
  ('Floor1', 2, 2, 1, '300,100;550,100;550,300;300,300;300,100;', 'S102', 'Shop'),
  ('Floor1', 2, 2, 1, '50,350;200,350;200,600;50,600;50,350;', 'S103', 'Shop'),
  ('Floor1', 2, 2, 1, '250,350;550,350;550,475;400,475;400,600;250,600;250,350;', 'S104', 'Shop'),
  ('Floor1', 2, 2, 1, '50,650;550,650;550,850;50,850;50,650;', 'S105', 'Shop'),
  ('Floor1', 0, 4, 1, '275,625', 'L101', 'Facilities'),
  ('Floor1', 3, 5, 1, '90,180;130,220', 'S101', 'Cafe'),
  ('Floor1', 3, 5, 1, '360,180;400,220', 'S102', 'Books'),
  ('Floor1', 3, 5, 1, '70,440;110,480', 'S103', 'Shoes'),
  ('Floor1', 3, 5, 1, '270,380;310,420', 'S104', 'Toys'),
  ('Floor1', 3, 5, 1, '240,730;280,770', 'S105', 'Food'),
  ('Floor2', 2, 3, 1, '0,0;600,0;600,900;0,900;0,0;', 'F2', 'Floor'),
  ('Floor2', 2, 2, 1, '50,100;550,100;550,400;50,400;50,100;', 'S201', 'Shop'),
  ('Floor2', 2, 2, 1, '50,450;550,450;550,850;50,850;50,450;', 'S202', 'Shop'),
  ('Floor2', 0, 4, 1, '275,425', 'L201', 'Facilities'),
  ('Floor2', 3, 5, 1, '240,230;280,270', 'S201', 'Sports'),
  ('Floor2', 3, 5, 1, '240,630;280,670', 'S202', 'Cinema');

CREATE TABLE InfoTable (SpotID TEXT PRIMARY KEY, CompanyName TEXT, BoothNum TEXT, Display TEXT,
  MapName TEXT, Type TEXT, Address TEXT, Keywords TEXT, Phone TEXT, Email TEXT, Website TEXT,
  Profile TEXT, OpeningTime TEXT, Coord_X REAL, Coord_Y REAL, Image TEXT, MoreInfo TEXT,
  UnitTypeID TEXT, UnitID TEXT, Removed TEXT NOT NULL DEFAULT '0', CategoryIDs TEXT, Height REAL,
  MinX REAL, MinY REAL, MaxX REAL, MaxY REAL, polygon TEXT);
INSERT INTO InfoTable VALUES
  ('S101', 'Cafe Lumen', 'A101', 'Cafe', 'Floor1', '商铺', 'Ground floor 101', 'coffee', '555-0101',
   'cafe@example.com', 'www.example.com/cafe', 'Coffee and cake', '08:00-22:00', 150, 200,
   'cafe1.jpg;cafe2.jpg;', NULL, '1', 'U101', '0', '1', 4, 50, 100, 250, 300,
   '50,100;250,100;250,300;50,300;50,100;'),
  ('S102', 'Page Books', 'A102', 'Books', 'Floor1', '商铺', 'Ground floor 102', 'books', '555-0102',
   NULL, NULL, NULL, '09:00-21:00', 425, 200, NULL, NULL, '1', 'U102', '0', '2', 4, 300, 100, 550,
   300, '300,100;550,100;550,300;300,300;300,100;'),
  ('S103', 'Step Shoes', 'A103', 'Shoes', 'Floor1', '商铺', 'Ground floor 103', 'shoes', NULL, NULL,
   NULL, NULL, NULL, 125, 475, NULL, NULL, '1', 'U103', '3', '3', 4, 50, 350, 200, 600,
   '50,350;200,350;200,600;50,600;50,350;'),
  ('S104', 'Toy Box', 'A104', 'Toys', 'Floor1', '商铺', 'Ground floor 104', 'toys', NULL, NULL, NULL,
   NULL, NULL, 325, 450, NULL, NULL, '2', 'U104', '0', '3', 4, 250, 350, 550, 600,
   '250,350;550,350;550,475;400,475;400,600;250,600;250,350;'),
  ('S105', 'Food Court', 'A105', 'Food', 'Floor1', '商铺', 'Ground floor 105', 'food', NULL, NULL, NULL,
   NULL, NULL, 300, 750, NULL, NULL, '2', NULL, '0', '1', 4, 50, 650, 550, 850,
   '50,650;550,650;550,850;50,850;50,650;'),
  ('L101', 'Lift', 'B101', 'Lift', 'Floor1', '电梯', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 275, 625,
   NULL, NULL, '3', 'U106', '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
  ('T101', 'Stairs', 'B102', 'Stairs', 'Floor1', '楼梯', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 575,
   625, NULL, NULL, '3', 'U107', '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
  ('E101', 'Main Exit', 'B103', 'Exit', 'Floor1', '出入口', NULL, NULL, NULL, NULL, NULL, NULL, NULL,
   300, 890, NULL, NULL, '3', 'U108', '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
  ('W101', 'Toilets', 'B104', 'WC', 'Floor1', '卫生间', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 25,
   625, NULL, NULL, '3', 'U109', '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
  ('S201', 'Sport Hall', 'C201', 'Sports', 'Floor2', '商铺', 'First floor 201', 'sport', NULL, NULL, NULL,
   NULL, NULL, 300, 250, NULL, NULL, '1', 'U201', '0', '2', 4, 50, 100, 550, 400,
   '50,100;550,100;550,400;50,400;50,100;'),
  ('S202', 'Star Cinema', 'C202', 'Cinema', 'Floor2', '商铺', 'First floor 202', 'film', NULL, NULL,
   NULL, NULL, NULL, 300, 650, NULL, NULL, '2', 'U202', '0', '2', 4, 50, 450, 550, 850,
   '50,450;550,450;550,850;50,850;50,450;'),
  ('L201', 'Lift', 'D201', 'Lift', 'Floor2', '电梯', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 275, 425,
   NULL, NULL, '3', 'U206', '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
  ('X201', 'Escalator', 'D202', 'Escalator', 'Floor2', '扶梯', NULL, NULL, NULL, NULL, NULL, NULL, NULL,
   575, 425, NULL, NULL, '3', 'U207', '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
  ('W201', 'Toilets', 'D203', 'WC', 'Floor2', '卫生间', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 25,
   425, NULL, NULL, '3', 'U209', '0', NULL, NULL, NULL, NULL, NULL, NULL, NULL);

CREATE TABLE Category (ID TEXT, Category TEXT, Subcategory TEXT);
INSERT INTO Category VALUES ('1', 'Food', 'Cafe'), ('2', 'Leisure', 'Books'), ('3', 'Shopping', 'Fashion'),
  ('4', 'Food', 'Restaurant');

CREATE TABLE POIType (ID TEXT, POITypeName TEXT);
INSERT INTO POIType VALUES ('1', 'Shop'), ('2', 'Service'), ('3', 'Facility');

CREATE TABLE POIField (ID TEXT, Field TEXT, Name TEXT, ComboMode TEXT, ListSource TEXT);
INSERT INTO POIField VALUES ('1', 'Phone', 'Telephone', '0', NULL), ('2', 'OpeningTime', 'Opening time', '1', 'hours');
CREATE TABLE POITypeField (POITypeID TEXT, FieldID TEXT);
INSERT INTO POITypeField VALUES ('1', '1'), ('1', '2'), ('2', '1');

CREATE TABLE maptype (outdoor TEXT);
INSERT INTO maptype VALUES ('False');

CREATE TABLE outdoor (SpotID TEXT, Latitude TEXT, Longitude TEXT);
INSERT INTO outdoor VALUES ('E101', '31.2304', '121.4737');

CREATE TABLE CollectType (ID INTEGER PRIMARY KEY, name TEXT);
INSERT INTO CollectType (name) VALUES ('入学'), ('生活'), ('学习');
CREATE TABLE collect (ID INTEGER PRIMARY KEY, type TEXT, name TEXT, user_schoolId TEXT);
INSERT INTO collect (type, name, user_schoolId) VALUES ('生活', 'Dormitory', '2014001'), ('学习', 'Library', '2014002');
