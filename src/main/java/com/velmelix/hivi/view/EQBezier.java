/*
 * Draws an eight-band equaliser curve: eight points spread evenly across the width, each at a
 * height given by a level from 0 to segments, joined by cubic segments into one smooth stroke.
 * onSizeChanged places the points from the stored levels, and setProgress moves the same point
 * objects in place and redraws. Touches are consumed without effect.
 */
package com.velmelix.hivi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EQBezier extends View {


    private Paint paint;

    /**
     * Full scale of a level; valueToY maps level 0 to the bottom edge and this value to the top.
     */
    private int segments=24;
    private PointF point0;
    private PointF point1;
    private PointF point2;
    private PointF point3;
    private PointF point4;
    private PointF point5;
    private PointF point6;
    private PointF point7;
    private int centerY;
    private List<PointF> controlPoints=new ArrayList<>();
    /**
     * Starts at the midpoint of the scale, so the curve is flat on the centre line.
     */
    private int[] levels={12,12,12,12,12,12,12,12};

    public EQBezier(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaintAndPoints();
    }

    private void initPaintAndPoints() {
        paint = new Paint();

        paint.setColor(Color.WHITE);

        // 启用抗锯齿
        paint.setAntiAlias(true);

        // 设置画笔的宽度
        paint.setStrokeWidth(8);

        paint.setStyle(Paint.Style.STROKE);

        // 初始化点
        point0 = new PointF(0, 0);
        point1 = new PointF(0, 0);
        point2 = new PointF(0, 0);
        point3 = new PointF(0, 0);
        point4 = new PointF(0, 0);
        point5 = new PointF(0, 0);
        point6 = new PointF(0, 0);
        point7 = new PointF(0, 0);


        // This later width of 4 is the one used, replacing the 8 set above.
        paint.setStrokeWidth(4);



    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Get centerY of view
        centerY = h / 2;

        // Set the x coordinates of the points
        float spacing = w / 7.0f;
        // Eight points at w/7 steps reach both edges: w = 700 puts them at 0, 100 and so on up to
        // 700.
        point0.x = 0 * spacing;
        point1.x = 1 * spacing;
        point2.x = 2 * spacing;
        point3.x = 3 * spacing;
        point4.x = 4 * spacing;
        point5.x = 5 * spacing;
        point6.x = 6 * spacing;
        point7.x = 7 * spacing;

        // Set the y coordinates of the points from the last levels set (the centre line until then)
        point0.y = valueToY(levels[0]);
        point1.y = valueToY(levels[1]);
        point2.y = valueToY(levels[2]);
        point3.y = valueToY(levels[3]);
        point4.y = valueToY(levels[4]);
        point5.y = valueToY(levels[5]);
        point6.y = valueToY(levels[6]);
        point7.y = valueToY(levels[7]);

        // Rebuilt from the same PointF objects on each resize, so setProgress keeps editing the
        // points that onDraw reads.
        controlPoints.clear();
        controlPoints.add(point0);
        controlPoints.add(point1);
        controlPoints.add(point2);
        controlPoints.add(point3);
        controlPoints.add(point4);
        controlPoints.add(point5);
        controlPoints.add(point6);
        controlPoints.add(point7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path p=new Path();
        Path bg=new Path();

        for (int i = 0; i < controlPoints.size(); i++){
            PointF pt = controlPoints.get(i);


            if (i!=controlPoints.size()-1){
                PointF ptNext = controlPoints.get(i + 1);
                // Both control points sit at the horizontal midpoint, each at its own end's
                // height, which gives flat tangents at every point: from (0,50) to (100,150) they
                // are (50,50) and (50,150).
                float midX=(pt.x+ptNext.x)/2;

                PointF ctr1=new PointF();
                PointF ctr2=new PointF();
                ctr1.y=pt.y;
                ctr1.x=midX;
                ctr2.y=ptNext.y;
                ctr2.x=midX;
                if (i == 0) {
                    p.moveTo(pt.x, pt.y);
                    bg.moveTo(pt.x, pt.y);
                }

                p.cubicTo(ctr1.x,ctr1.y,ctr2.x,ctr2.y,ptNext.x,ptNext.y);
                bg.cubicTo(ctr1.x,ctr1.y,ctr2.x,ctr2.y,ptNext.x,ptNext.y);

            }else {
                bg.lineTo(pt.x,centerY*2);
                bg.lineTo(controlPoints.get(0).x,centerY*2);
                bg.lineTo(controlPoints.get(0).x,controlPoints.get(0).y);
            }


        }

            canvas.drawPath(p,paint);

    }

    private float valueToY(int value) {
        // Linear map from level to pixel y, with y growing downward: a height of 240 gives 120 for
        // level 12, 0 for level 24 and 240 for level 0.
        return centerY*2f / segments*(segments-value);
    }

    public void setProgress(int[] pp){
        // Arrays of any other length are ignored but still trigger a redraw; before the first
        // layout the point list is empty, so only the stored levels change.
        if (pp.length==8){
            // Kept for onSizeChanged, which places the points at the first layout and on resize.
            levels=pp.clone();
            for (int i=0;i<controlPoints.size();i++){
                int progress = pp[i];
                PointF pointF = controlPoints.get(i);
                pointF.y=valueToY(progress);
            }
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;

    }
}
