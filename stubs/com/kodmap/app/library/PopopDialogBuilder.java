// Stands in for com.kodmap.app.library.PopopDialogBuilder (a full-screen image slider dialog), which no
// registry serves. Written from the app's callers (MemoListUI, BoardDetailUI, BoardEditUI, InputUI): a
// dialog over the given background colour that pages through the image URLs (loaded with Glide) from the
// given position, with a close button and a row of indicator dots drawn with the given selector; when
// zoomable, pinch or double-tap zooms an image and a zoomed image can be dragged.
package com.kodmap.app.library;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PopopDialogBuilder {

    private final Context mContext;
    private List<String> mList = new ArrayList<>();
    private int mPosition;
    private int mBackgroundColorRes;
    private int mCloseDrawableRes;
    private int mSelectorIndicatorRes;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean mShowThumbSlider;
    private boolean mZoomable;

    public PopopDialogBuilder(Context context) {
        mContext = context;
    }

    public PopopDialogBuilder setList(List<String> list, int position) {
        mList = new ArrayList<>(list);
        mPosition = position;
        return this;
    }

    public PopopDialogBuilder setDialogBackgroundColor(int colorRes) {
        mBackgroundColorRes = colorRes;
        return this;
    }

    public PopopDialogBuilder setCloseDrawable(int drawableRes) {
        mCloseDrawableRes = drawableRes;
        return this;
    }

    public PopopDialogBuilder setSliderImageScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public PopopDialogBuilder setSelectorIndicator(int drawableRes) {
        mSelectorIndicatorRes = drawableRes;
        return this;
    }

    /** The callers always pass false: no thumbnail strip is shown. */
    public PopopDialogBuilder showThumbSlider(boolean show) {
        // build() never reads this flag, so in this stub true shows no thumbnail strip, unlike the
        // library, which shows a strip of thumbnails when it is set.
        mShowThumbSlider = show;
        return this;
    }

    public PopopDialogBuilder setIsZoomable(boolean zoomable) {
        mZoomable = zoomable;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        float density = mContext.getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(mContext);
        if (mBackgroundColorRes != 0) root.setBackgroundColor(ContextCompat.getColor(mContext, mBackgroundColorRes));

        ViewPager pager = new ViewPager(mContext);
        pager.setAdapter(new ImageAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final LinearLayout dots = new LinearLayout(mContext);
        dots.setGravity(Gravity.CENTER);
        if (mSelectorIndicatorRes != 0 && mList.size() > 1) {
            for (int i = 0; i < mList.size(); i++) {
                ImageView dot = new ImageView(mContext);
                dot.setImageResource(mSelectorIndicatorRes);
                int margin = (int) (4 * density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, 0, margin, 0);
                dots.addView(dot, params);
            }
        }
        FrameLayout.LayoutParams dotsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        dotsParams.bottomMargin = (int) (24 * density);
        root.addView(dots, dotsParams);

        ImageView close = new ImageView(mContext);
        if (mCloseDrawableRes != 0) close.setImageResource(mCloseDrawableRes);
        int pad = (int) (8 * density);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams((int) (48 * density), (int) (48 * density), Gravity.TOP | Gravity.END));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.getChildCount(); i++) dots.getChildAt(i).setSelected(i == position);
            }
        });
        int start = Math.max(0, Math.min(mPosition, mList.size() - 1));
        pager.setCurrentItem(start, false);
        for (int i = 0; i < dots.getChildCount(); i++) dots.getChildAt(i).setSelected(i == start);

        dialog.setContentView(root);
        return dialog;
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(mScaleType);
            if (mZoomable) enableZoom(image);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(image).load(mList.get(position)).into(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** Pinch zooms (1x-4x), a double tap toggles 2x, and a zoomed image follows the finger. */
    private static void enableZoom(final ImageView image) {
        final ScaleGestureDetector scale = new ScaleGestureDetector(image.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(image, image.getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        final GestureDetector gestures = new GestureDetector(image.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(image, image.getScaleX() > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (image.getScaleX() <= 1f) return false;
                float maxX = image.getWidth() * (image.getScaleX() - 1f) / 2f;
                float maxY = image.getHeight() * (image.getScaleY() - 1f) / 2f;
                image.setTranslationX(Math.max(-maxX, Math.min(maxX, image.getTranslationX() - distanceX)));
                image.setTranslationY(Math.max(-maxY, Math.min(maxY, image.getTranslationY() - distanceY)));
                return true;
            }
        });
        image.setOnTouchListener((v, event) -> {
            scale.onTouchEvent(event);
            gestures.onTouchEvent(event);
            // while zoomed, the pager must not take the drag
            v.getParent().requestDisallowInterceptTouchEvent(image.getScaleX() > 1f || event.getPointerCount() > 1);
            return true;
        });
    }

    private static void zoomTo(ImageView image, float factor) {
        float s = Math.max(1f, Math.min(4f, factor));
        image.setScaleX(s);
        image.setScaleY(s);
        if (s == 1f) {
            image.setTranslationX(0f);
            image.setTranslationY(0f);
        }
    }
}
