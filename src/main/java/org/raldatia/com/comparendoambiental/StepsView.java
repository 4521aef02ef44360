/*
 * Draws a three-point progress bar: a horizontal line across the view's middle with circles at the
 * left edge, centre and right edge, all dark gray, then the points and line segment reached so far
 * in red according to step. The pixel sizes are static and shared by every instance, so they are
 * scaled by screen density once, on the first construction. Steps other than 1 to 4 leave the bar
 * all gray.
 */
package org.raldatia.com.comparendoambiental;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class StepsView extends View{

    static int PADDING = 35;
    static int RADIUS = 7;
    static int BORDE = 3;
    public int step;
    /**
     * Guards the static sizes; without it each new view would multiply them by density again.
     */
    static boolean dimensionesEscaladas =false;
    Paint paint = new Paint();
    public StepsView(Context context,int step) {
        super(context);
        init();
        this.step = step;
        float density = getResources().getDisplayMetrics().density;
        // Scale the shared dimensions to pixels only once
        if(!dimensionesEscaladas) {
            // Compound assignment truncates back to int: at density 1.5, PADDING 35 becomes 52 and
            // RADIUS 7 becomes 10.
            PADDING *= density;
            RADIUS *= density;
            BORDE *= density;
            dimensionesEscaladas = true;
        }
    }
    private void init(){
        paint.setColor(Color.DKGRAY);
    }
    @Override
    public void onDraw(Canvas canvas){
        // Reset to gray because drawCircle leaves the shared paint in the last circle's colour.
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(BORDE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawLine(0  + PADDING, getHeight() / 2, getWidth() - PADDING, getHeight() / 2, paint);

        drawCircle(1,Color.DKGRAY,canvas);
        drawCircle(2,Color.DKGRAY,canvas);
        drawCircle(3,Color.DKGRAY,canvas);

        if(step != 0){
            if(step == 1) {
                drawCircle(step, Color.RED, canvas);
            }
            if(step == 2) {
                drawCircle(step - 1, Color.RED, canvas);
                drawCircle(step, Color.RED, canvas);
                paint.setStrokeWidth(BORDE);
                paint.setStyle(Paint.Style.FILL);
                // No colour is set for this line: it draws in the red left in the paint by the
                // preceding drawCircle, as do the lines for steps 3 and 4.
                canvas.drawLine(0+PADDING, getHeight()/2, getWidth()/2,getHeight()/2, paint);
            }
            if(step == 3){
                drawCircle(step - 2, Color.RED, canvas);
                drawCircle(step - 1, Color.RED, canvas);
                paint.setStrokeWidth(BORDE);
                paint.setStyle(Paint.Style.FILL);

                // Ends short of the third point: with width 400 and PADDING 70 it stops at 200 +
                // 100 - 35 = 265.
                canvas.drawLine(0+PADDING, getHeight() / 2, getWidth() / 2 + getWidth() / 4 - PADDING/2, getHeight() / 2, paint);
            }
            if(step == 4){
                drawCircle(1, Color.RED, canvas);
                drawCircle(2, Color.RED, canvas);
                drawCircle(3, Color.RED, canvas);
                paint.setStrokeWidth(BORDE);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawLine(0+PADDING, getHeight()/2,getWidth()-PADDING,getHeight()/2, paint);
            }
        }
    }
    public void drawCircle(int posicion,int color,Canvas canvas){
        paint.setColor(color);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // Positions other than 1 to 3 draw nothing.
        switch (posicion) {
            case 1:
                canvas.drawCircle(0 + PADDING, getHeight() / 2, RADIUS, paint);
                break;
            case 2:
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, RADIUS, paint);
                break;
            case 3:
                canvas.drawCircle(getWidth() - PADDING, getHeight() / 2, RADIUS, paint);
                break;
        }
    }
}
