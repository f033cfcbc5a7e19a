/*
 * Draws a label as a StaticLayout text block. The constructor fixes a layout width of wnum
 * characters times size. The first draw builds the layout from the caller's paint. It narrows the
 * width to the text's own width when that fits and cuts text longer than six characters. zoom maps
 * the anchor and rebuilds the layout. If zoom runs before the first draw, textLayout is already
 * set, so setTextLayout is skipped and the text is neither cut nor narrowed.
 */
package com.miritra.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

/**
 * 图层显示字符串
 */
public class MapText extends MapString {
    private float height;
    private float maxWidth;
    private float layoutWidth;
    private TextPaint textPaint;
    private StaticLayout textLayout;

    /**
     * Sets up the paint for six characters at text size 30, giving a layoutWidth of 180.
     */
    public MapText(float xCoord, float yCoord, String text, float vWidth, float height) {
        super(xCoord, yCoord, text);
        configurePaint(6, 30);
    }

    public MapText(float xCoord, float yCoord, String text, int wnum, int size) {
        super(xCoord, yCoord, text);
        configurePaint(wnum, size);
    }

    private void configurePaint(int wnum, int size) {
        maxWidth = 40;
        height = 10;
        layoutWidth = maxWidth;

        textPaint = new TextPaint();
        textPaint.setColor(Color.GREEN);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(size);

        // Room for wnum characters of size units each; for example, wnum 4 at size 20 gives 80.
        layoutWidth = wnum * size;
    }

    /**
     * Returns left, top, right and bottom of the block from the draw anchor. It needs textLayout,
     * so call it only after the first draw or zoom.
     */
    public float[] getBoundery() {
        return new float[]{this.xDrawCord, this.yDrawCord, this.xDrawCord + this.textLayout.getWidth(), this.yDrawCord + this.textLayout.getHeight()};
    }

    public int getlayoutheight() {
        return this.textLayout.getHeight();
    }

    public int getheight() {
        return (int) this.height;
    }

    public void setTextLayout(Paint paint) {
        // The cast requires the caller to pass a TextPaint.
        this.textPaint = (TextPaint) paint;

        int dw = (int) Math.ceil(StaticLayout.getDesiredWidth(text, textPaint));
        Log.i("lpp", "setTextLayout" + dw + ",," + layoutWidth);

        // Narrows to the measured width when it fits, so short labels don't reserve the full
        // width; for example, dw 50 under 180 gives 50.
        if (dw <= layoutWidth) {
            this.layoutWidth = dw;
        }

        int maxlen = this.text.length();
        // Keeps six characters and appends two dots, so "abcdefgh" becomes "abcdef..". The width
        // was measured before this cut.
        if (maxlen > 6) {
            this.text = this.text.substring(0, 6) + "..";
        }

        buildLayout();

    }

    private void buildLayout() {
        String layoutstr = text;

        Log.i("lpp", "StaticLayout:" + layoutstr + "," + textPaint.getTextSize() + "," + layoutWidth);

        textLayout = new StaticLayout(layoutstr, 0, layoutstr.length(), textPaint, (int) layoutWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    }


    public void zoom(Matrix matrix) {
        // Moves the anchor by the matrix and rebuilds the layout. Text size and width are not
        // scaled, so labels keep their screen size.
        float[] src=new float[]{xCoord,yCoord,maxWidth,yCoord};
        matrix.mapPoints(src);
        xDrawCord=src[0];
        yDrawCord=src[1];
        buildLayout();
    }

    public void draw(Canvas canvas, Paint paint) {
        // Builds the layout on the first draw, using the caller's paint.
        if (null == textLayout) {
            setTextLayout(paint);
        }
        canvas.save();

        // Translate the text accordingly
        int twidth = textLayout.getWidth();
        int theight = textLayout.getHeight();

        // A label shorter than two characters is centred on the anchor; for example, width 20 and
        // height 30 shift it by -10 and -15. Longer labels extend down and right from the anchor.
        if (text.length() < 2) {
            canvas.translate(xDrawCord-twidth/2, yDrawCord - theight / 2);
        } else {
            canvas.translate(xDrawCord, yDrawCord);
        }

        // Draw the text block
        textLayout.draw(canvas);
        canvas.restore();
    }
}
