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

            for (int i = 0; i < lineCount; i++) {
                rect.top = getLayout().getLineTop(i);
                rect.left = (int) (getLayout().getLineLeft(i) - 10);
                rect.right = (int) getLayout().getLineRight(i) + 10;
                // Leave out the extra line spacing except below the last line
                rect.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 == lineCount ? 0 : getLayout().getSpacingAdd()));
                canvas.drawRect(rect, paint);
            }
        }

        super.draw(canvas);
    }
}
