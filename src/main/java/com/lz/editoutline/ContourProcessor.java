package com.lz.editoutline;

import android.graphics.Point;
import android.util.Log;

import java.util.Vector;

/**
 * 边缘跟踪算法：顺序搜索格子地图找到第一个目标格子作为开始点，
 * 沿8邻域方向追踪目标的边界格子得到链码，再根据链码建立轮廓的折线表。
 */
public class ContourProcessor {
	
	/**
	 * Holds no state between calls other than the last chain code, line table and start point,
	 * which each call to TracingContour overwrites.
	 */
	public ContourProcessor(){
	}
	// 8邻域的方向偏移，下标即方向码
	private Point[] directions = { new Point(1, 0), new Point(1, 1), new Point(0, 1),
			new Point(-1, 1), new Point(-1, 0), new Point(-1, -1),
			new Point(0, -1), new Point(1, -1) };

	/**
	 * 链码追踪：找到第一个目标格子后，从当前方向开始按邻域8查找下一个边界格子
	 * （本身为目标且至少有一个背景邻点），保存方向码并移动到该格子，
	 * 下一轮的方向在当前方向上加6，直到回到开始点。
	 * @param board 划分为区域的地图
	 * @param widthNum 地图上横向方格数
	 * @param heightNum 地图上纵向方格数
	 * @return 总是返回 true
	 */
	public boolean TracingContour(int[][] board, int widthNum, int heightNum) {
		Point now = new Point(0, 0);
		Point around = new Point(0, 0);
		int lineDir = 0;
		int bFind = 0; // 发现目标点时为1
		startPoint.x = 0;
		startPoint.y = 0; // 开始点的初始化
		this.chainCode.clear(); // 清空链码
		// 找到第一个属于目标的像素
		for (int y = 0; y < heightNum; y++) {
			for (int x = 0; x < widthNum; x++) {
				// The scan goes row by row, so the start is the topmost, then leftmost, cell set
				// to 1. If no cell is set, bFind stays 0, no tracing happens and the start stays
				// at (0,0).
				if (board[y][x] == 1) {
					bFind = 1;
					startPoint.x = x;
					startPoint.y = y;
					Log.i("map", "ssss:" + x + "," + y);
					break;
				}
			}
			if (bFind == 1)
				break;
		}

		now.x = startPoint.x;
		now.y = startPoint.y;
		while (bFind == 1) {
			// 以邻域8开始找
			bFind = 0;
			// Each round begins at the previous move's code plus 6, i.e. two codes back. After a
			// move in code 2 the search starts at (2+6)&7 = 0.
			for (int i = 0; i < 8; i++) {
				lineDir = lineDir & 0x07;
				int nextX = now.x + directions[lineDir].x;
				int nextY = now.y + directions[lineDir].y;
				if (nextX >= 0 && nextX < widthNum && nextY >= 0
						&& nextY < heightNum && board[nextY][nextX] == 1) {
					// 目标格子至少有一个背景邻点才是边界格子
					for (int j = 0; j < 8; j++) {
						around.x = nextX + directions[j].x;
						around.y = nextY + directions[j].y;
						// Neighbours outside the board count as background, so a target cell on the
						// board's edge is a boundary cell, the start cell among them.
						if (around.x < 0 || around.x >= widthNum || around.y < 0
								|| around.y >= heightNum
								|| board[around.y][around.x] == 0) {
							bFind = 1;
							now.x = nextX;
							now.y = nextY; // 更新now的坐标
							chainCode.add(lineDir); // 保存链码
							break;
						}
					}
				}
				if (bFind == 1) { // 找到下一个目标像素
					// Tracing ends only when a move lands on the start cell. If no direction
					// qualifies, bFind stays 0 from the top of the round and the chain keeps what
					// it has so far.
					if (startPoint.x == now.x && startPoint.y == now.y)
						bFind = 0; // 回到开始点，追踪结束
					break;
				}
				// 没找到，换下一个方向
				lineDir += 1;
			}
			// 方向坐标的设定比开始的方向多加6
			lineDir = lineDir + 6;
		}
		// 建立折线表
		buildLineTable();
		return true;
	}

	/**
	 * 根据链码来建立边缘轮廓的折线多边形
	 * 从开始点出发按链码逐步移动，由当前链码和下一链码查拐点状态表，
	 * 状态为1、2时记录一个拐点，为3时记录两次，最后回到开始点。
	 */
	private boolean buildLineTable() {
		Point now = new Point(0, 0);
		this.lineTable.clear();
		// The first and last entries are the startPoint object itself, and getpStart returns that
		// same object.
		lineTable.add(startPoint); // 第一个拐点即开始点
		now.x = startPoint.x;
		now.y = startPoint.y;
		if (!chainCode.isEmpty()) {
			// The last chain code is never walked, because it leads back to the start, which is
			// appended after the loop. Example: chain 0,2,4,6 gives the pairs (0,2), (2,4) and
			// (4,6). A chain of one code adds no corners.
			for(int i=0;i != chainCode.size()-1;i++){
				int nextCode = chainCode.get(i+1);
				now.x = now.x + directions[chainCode.get(i)].x;
				now.y = now.y + directions[chainCode.get(i)].y;
				// This is a copy, because now keeps moving.
				Point temp = new Point(now);
				// With start (x,y) and chain 0,2,4,6, this adds (x+1,y), (x+1,y+1) and (x,y+1),
				// since cornerTable[0][2], [2][4] and [4][6] are all nonzero.
				switch(cornerTable[chainCode.get(i)][nextCode]){
				case 1:
				case 2:
					lineTable.add(temp);
					break;
				case 3:
					lineTable.add(temp);
					lineTable.add(temp);
					break;
				}
			}
			lineTable.add(startPoint);
		} else { // 无拐点
			// With no chain code there are three entries, all at the start cell. The two added
			// here share one Point object.
			lineTable.add(now);
			lineTable.add(now);
		}
		print();
		return true;
	}

	private void print() {
		Log.i("map", "start:" + startPoint.x + "," + startPoint.y);
		for (int i = 0; i < this.chainCode.size(); i++) {
			Log.i("map", chainCode.get(i) + "");
		}
		for (int i = 0; i < lineTable.size(); i++) {
			Log.i("map", lineTable.get(i).x + "," + lineTable.get(i).y);
		}
	}

	// 拐点状态表：行为当前链码，列为下一链码
	private int[][] cornerTable = { { 0, 2, 2, 2, 2, 0, 0, 0 },
			{ 0, 2, 2, 2, 2, 3, 0, 0 }, { 0, 2, 2, 2, 2, 3, 3, 0 },
			{ 0, 2, 2, 2, 2, 3, 3, 3 }, { 1, 0, 0, 0, 0, 1, 1, 1 },
			{ 1, 3, 0, 0, 0, 1, 1, 1 }, { 1, 3, 3, 0, 0, 1, 1, 1 },
			{ 1, 3, 3, 3, 0, 1, 1, 1 } };
	// 链码
	private Vector<Integer> chainCode = new Vector<Integer>();
	// 折线表
	private Vector<Point> lineTable = new Vector<Point>();
	// 开始点
	private Point startPoint = new Point(0, 0);

	public Vector<Integer> getpChainCode() {
		return chainCode;
	}

	public Vector<Point> getPvLineTable() {
		return lineTable;
	}

	public Point getpStart() {
		return startPoint;
	}
}
