// Stand-in for the DiscreteSeekBar library's view: the platform SeekBar with its listener and value transformer.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Range and progress are the platform SeekBar's (android:max in XML). The transformed value is
 * the view's content description.
 */
public class DiscreteSeekBar extends SeekBar {

    private OnProgressChangeListener listener;
    private NumericTransformer transformer;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                describe();
                if (listener != null) listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        describe();
    }

    private void describe() {
        if (transformer != null) {
            int value = getProgress();
            setContentDescription(transformer.useStringTransform()
                    ? transformer.transformToString(value) : String.valueOf(transformer.transform(value)));
        }
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    public static abstract class NumericTransformer {
        public abstract int transform(int value);

        public String transformToString(int value) {
            return String.valueOf(value);
        }

        public boolean useStringTransform() {
            return false;
        }
    }
}
