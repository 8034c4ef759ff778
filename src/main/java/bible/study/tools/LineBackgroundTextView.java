package bible.study.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

/** Text view that paints a translucent black box behind each line of its text. */
public class LineBackgroundTextView extends androidx.appcompat.widget.AppCompatTextView {
    public LineBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();

        if (layout != null) {
            int lineCount = layout.getLineCount();
            Rect rect = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAlpha(200);

            // The layout's lines start where the padding ends.
            int left = getTotalPaddingLeft();
            int top = getTotalPaddingTop();
            for (int i = 0; i < lineCount; i++) {
                rect.top = top + getLayout().getLineTop(i);
                rect.left = left + (int) (getLayout().getLineLeft(i) - 10);
                rect.right = left + (int) getLayout().getLineRight(i) + 10;
                // Leave out the extra line spacing except below the last line
                rect.bottom = top + (int) (getLayout().getLineBottom(i) - (i + 1 == lineCount ? 0 : getLayout().getSpacingAdd()));
                canvas.drawRect(rect, paint);
            }
        }

        super.draw(canvas);
    }
}
