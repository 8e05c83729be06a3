/*
 * Text field that paints its own rounded, filled and stroked background on each draw, but only
 * when its model gives a border color and a nonzero border width. onDraw reads the border color,
 * border width and corner radius from the model every time. It builds a GradientDrawable from them
 * and draws it before the normal EditText drawing.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;

import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

public class EmpEditText extends EditText {

    private Context context = null;
    private BaseWidgetModel model = null;

    public EmpEditText(Context context, BaseWidgetModel model) {
        super(context);
        this.context = context;
        this.model = model;
    }


    /**
     * GradientDrawable takes eight values, an x and y radius per corner in the order top-left,
     * top-right, bottom-right, bottom-left. Each argument is written twice so the corners are
     * circular: topLeft 8 gives {8, 8, …}.
     */
    static void setCornerRadii(GradientDrawable drawable, float topLeft, float topRight,
                               float bottomRight, float bottomLeft) {
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight,
                bottomRight, bottomLeft, bottomLeft});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String borderColor = model.getFinalProperty("borderColor");
        // An empty property counts as 0. A non-numeric value makes parseInt throw
        // NumberFormatException while drawing.
        int borderWidth = Tools.isStrEmpty(model.getFinalProperty("borderWidth")) ? 0 : Integer
                .parseInt(model.getFinalProperty("borderWidth"));
        int cornerRadius = Tools.isStrEmpty(model.getFinalProperty("cornerRadius")) ? 0 : Integer
                .parseInt(model.getFinalProperty("cornerRadius"));
        // Without both a color and a nonzero width, nothing extra is painted and the view's usual
        // background is kept.
        if (!Tools.isStrEmpty(borderColor) && borderWidth != 0) {
            // Clears the view's own background so only the drawable's fill shows behind the text.
            setBackgroundColor(Color.TRANSPARENT);
            GradientDrawable background = new GradientDrawable();
            String bgColor = model.getBackgroundColor();
            // No model background color gives a transparent fill. Otherwise Color.parseColor is
            // used, which throws on a string it cannot parse.
            if (Tools.isStrEmpty(bgColor)) {
                background.setColor(Color.TRANSPARENT);
            } else {
                background.setColor(Color.parseColor(bgColor));
            }
            background.setShape(GradientDrawable.RECTANGLE);
            background.setGradientRadius((float) (60 * Math.sqrt(2)));
            // The rectangle sits one pixel inside each edge of the view. For example, a 200x80
            // view gets the rectangle from 1,1 to 199,79.
            background.setBounds(new Rect(1, 1, getWidth() - 1, getHeight() - 1));
            float cRadius = Tools.dip2px(context, cornerRadius);

            canvas.save();
            background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // All four corners get the same radius, as run through Tools.dip2px above.
            setCornerRadii(background, cRadius, cRadius, cRadius, cRadius);
            background.setStroke(Tools.dip2px(context, borderWidth), Color.parseColor(borderColor));
            background.draw(canvas);
            canvas.restore();
        }
        // The text comes after the border and fill, so the fill does not cover it.
        super.onDraw(canvas);
    }

}
