/*
 * A TextView whose glyphs can be painted with a linear gradient instead of a flat color.
 * setGradientColors stores the colors and builds the gradient at once if the view has a size.
 * Otherwise onSizeChanged builds it later. onDraw applies the gradient only for its own drawing,
 * and setTextColor returns the view to a plain color.
 */
package com.tormelin.ereader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that draws its text with a diagonal linear color gradient.
 */
public class LinearColorTextView extends AppCompatTextView {

    @Nullable
    public int[] colors;
    @Nullable
    public float[] positions;

    // 渐变对象
    public LinearGradient gradient;

    public LinearColorTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 更新渐变
    public final void updateGradient(int width, int height) {
        // 清空渐变
        if (colors == null) {
            gradient = null;
            return;
        }
        // 线性渐变，从左上角到右下角
       gradient = new LinearGradient(0,0, width, height,
               colors, positions, Shader.TileMode.CLAMP);
    }

    /**
     * 设置渐变色，colors为空为清除渐变色；视图尚无尺寸时在尺寸确定后生效
     * @param colors 渐变色
     * @param positions 颜色渐变位置，可为空
     */
    public void setGradientColors(int[] colors, @Nullable float[] positions) {
        this.colors = colors;
        this.positions = positions;

        int width = getWidth();
        int height = getHeight();
        // At zero size, only the colors are stored; onSizeChanged builds the gradient when a real
        // size arrives.
        if (width > 0 && height > 0) {
            updateGradient(width, height);
            invalidate();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (gradient == null) {
            super.onDraw(canvas);
            return;
        }

        Paint paint = getPaint();
        // The paint is shared with the base TextView, so the previous shader is put back after
        // drawing.
        Shader oldShader = paint.getShader();
        paint.setShader(gradient);

        super.onDraw(canvas);

        paint.setShader(oldShader);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        updateGradient(w, h);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // A flat color clears any gradient, so the last call between setTextColor and
        // setTextColors decides the look.
        setGradientColors(null, null);
    }

    public void setTextColors(int... colors) {
        setGradientColors(colors, null);
    }

}
