/*
 * Abstract drawable whose path turns from three stacked bars into a left-pointing arrow as
 * progress goes from 0 to 1. setProgress stores the value and redraws. draw rebuilds the path from
 * progress on every call and spins it about the bounds centre, in the direction setFlipped picks.
 */
package com.velverix.enterprisecontact.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.velverix.enterprisecontact.R;

public abstract class DrawerArrowDrawable extends Drawable{
    private static final float ARROW_ANGLE = (float) Math.toRadians(45.0D);
    
    protected final Paint paint = new Paint();
    protected final Path path = new Path();
    protected float arrowHeadLength;
    protected float barThickness;
    protected float flipDirection = 1.0F;
    protected float gap;
    protected float minBarLength;
    protected float maxBarLength;
    protected int size;
    protected float progress;
    protected Context context;
    
    public DrawerArrowDrawable(Context context) {
        this.context = context;
        paint.setAntiAlias(true);
        paint.setColor(this.context.getResources().getColor(R.color.drawer_arrow_color));
        size = this.context.getResources().getDimensionPixelSize(R.dimen.drawer_arrow_size);
        minBarLength = this.context.getResources().getDimensionPixelSize(R.dimen.drawer_arrow_min_bar);
        arrowHeadLength = this.context.getResources().getDimensionPixelSize(R.dimen.drawer_arrow_head);
        barThickness = this.context.getResources().getDimensionPixelSize(R.dimen.drawer_arrow_thickness);
        gap = this.context.getResources().getDimensionPixelSize(R.dimen.drawer_arrow_gap);
        maxBarLength = this.context.getResources().getDimensionPixelSize(R.dimen.drawer_arrow_max_bar);
        
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.SQUARE);
        paint.setStrokeWidth(barThickness);
    }
    
    public final void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }
    
    public final void setFlipped(boolean flipped) {
        // true gives 1 and false gives -1, and that value is the sign of the 180° spin in draw.
        // This method does not invalidate, so the change only shows at the next setProgress.
        flipDirection = flipped ? 1 : -1;
    }
    
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        
        // Linear interpolation: the middle bar runs from minBarLength to maxBarLength, and the
        // outer strokes run from minBarLength to arrowHeadLength. For example, min 12 and max 18
        // at progress 0.5 give end 15.
        float end = minBarLength + ((maxBarLength - minBarLength) * this.progress);
        float aSize = minBarLength + ((arrowHeadLength - minBarLength) * this.progress);
        
        float firstBarSharedWidth = barThickness / 2.0F * this.progress;
        // The outer strokes sit gap plus thickness from the middle bar at progress 0 and reach it
        // at progress 1, where they form the tip.
        float verticalShift = (gap + barThickness) - this.progress * (gap + barThickness);
        
        float firstBarAngle = ARROW_ANGLE * progress;
        float secondBarAngle = 180.0F * progress;
        
        // Both values are rounded to whole pixels. For example, aSize 10 at progress 1 gives cos
        // 45° × 10 ≈ 7.07, so width and height both become 7. At progress 0 the height is 0, so
        // the outer strokes lie flat as the top and bottom bars.
        float arrowWidth = Math.round(aSize * Math.cos(firstBarAngle));
        float arrowHeight = Math.round(aSize * Math.sin(firstBarAngle));
        
        this.path.rewind();
        
        // The middle bar is centred on x = 0. Its left end moves right by up to half the thickness
        // as progress rises; for example, thickness 4 at progress 1 starts it 2 pixels later.
        float topBottomBarOffset = -end / 2.0F;
        this.path.moveTo(topBottomBarOffset + firstBarSharedWidth, 0.0F);
        this.path.rLineTo(end - firstBarSharedWidth, 0.0F);
        
        this.path.moveTo(topBottomBarOffset, verticalShift);
        this.path.rLineTo(arrowWidth, arrowHeight);
        this.path.moveTo(topBottomBarOffset, -verticalShift);
        this.path.rLineTo(arrowWidth, -arrowHeight);
        this.path.moveTo(0.0F, 0.0F);
        this.path.close();
        
        canvas.save();
        // The fixed 180° turn plus 180° × progress × flipDirection gives 180° at progress 0 and 0°
        // or 360° at progress 1, so the finished arrow head sits on the left. The translate after
        // the pivoted rotations moves the path origin to the bounds centre.
        canvas.rotate(180.0F, bounds.centerX(), bounds.centerY());// 设置小箭头默认指向的方向
        canvas.rotate(secondBarAngle * flipDirection, bounds.centerX(), bounds.centerY());
        canvas.translate(bounds.centerX(), bounds.centerY());
        canvas.drawPath(this.path, this.paint);
        canvas.restore();
    }
    
    @Override
    public int getIntrinsicHeight() {
        // Width and height both return size, so the intrinsic shape is square.
        return size;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return size;
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
    
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
