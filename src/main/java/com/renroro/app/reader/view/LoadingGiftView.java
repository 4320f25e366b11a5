/*
 * Plays an animated GIF from a raw resource as a looping animation. The constructor decodes the
 * GIF once into a Movie. Each onDraw picks the frame from the time elapsed since the first draw,
 * centres it in a square 100 density-scaled pixels wide, and invalidates so drawing repeats
 * continuously.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.renroro.app.book.R;

public class LoadingGiftView extends View {
    
    private long mMovieStart;
    private Movie mMovie;
    
    float w;
    float h;
    
    Context context;
    
    public LoadingGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context=context;

        // Movie.draw needs a software layer, since hardware-accelerated canvases do not render it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mMovie = Movie.decodeStream(getResources().openRawResource(
                R.drawable.loading_gif));

        Drawable drawable;

        drawable = getResources().getDrawable(R.drawable.loading_gif);        

        // Half the gap between 100 and the density-scaled intrinsic width, e.g. width 40 at
        // density 2 gives (100-80)/2 = 10.
        w = 100-drawable.getIntrinsicWidth()
                *context.getResources().getDisplayMetrics().density;
        w /= 2;

        h = 100-drawable.getIntrinsicHeight()
                *context.getResources().getDisplayMetrics().density;
        h /= 2;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();

        // Zero means not yet drawn, so the first frame fixes the animation's time origin.
        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }

        if (mMovie != null) {

            int dur = mMovie.duration();

            // A zero duration would make the modulo below divide by zero, so a one-second cycle is
            // used.
            if (dur == 0) {
                dur = 1000;
            }

            // Wraps elapsed time into one cycle, e.g. 2100 ms elapsed with an 800 ms GIF gives
            // frame time 500.
            int relTime = (int) ((now - mMovieStart) % dur);

            mMovie.setTime(relTime);

            // Centres the frame, e.g. density 2 and a 120-pixel-wide movie gives x = (200-120)/2 =
            // 40.
            mMovie.draw(canvas,
                    (100*context.getResources()
                            .getDisplayMetrics().density-mMovie.width())/2,
                    (100*context.getResources()
                            .getDisplayMetrics().density-mMovie.height())/2);

            invalidate();
        }
    }
    
}
