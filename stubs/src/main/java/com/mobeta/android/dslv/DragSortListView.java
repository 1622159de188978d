/*
 * Stand-in for the drag-sort-listview library (com.mobeta.android.dslv), which Maven Central does
 * not serve. Only what the app uses: a ListView whose rows can be dragged to a new place, the drop
 * reported to a DropListener. A drag starts on the row's drag handle when the layout names one
 * (attribute drag_handle_id), else on a long press of the row.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /** Told where a dragged row was dropped, as positions in the adapter (headers not counted). */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragHandleId;
    private int dragFrom = INVALID_POSITION;
    private Bitmap dragBitmap;
    private int dragOffsetY;
    private int touchY;
    private final Paint floatPaint = new Paint();
    private final GestureDetector longPressDetector;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("drag_handle_id".equals(attrs.getAttributeName(i))) {
                    dragHandleId = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        floatPaint.setAlpha(200);
        longPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (dragHandleId == 0) {
                    startDrag((int) e.getY());
                }
            }
        });
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dropListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragHandleId != 0
                && isOnDragHandle((int) ev.getX(), (int) ev.getY())) {
            startDrag((int) ev.getY());
        }
        if (dropListener != null && dragHandleId == 0) {
            longPressDetector.onTouchEvent(ev);
        }
        return dragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            if (dropListener != null && dragHandleId == 0) {
                longPressDetector.onTouchEvent(ev);
            }
            if (dragFrom == INVALID_POSITION) {
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchY = (int) ev.getY();
                int edge = getHeight() / 8;
                if (touchY < edge) {
                    smoothScrollBy(-edge / 2, 0);
                } else if (touchY > getHeight() - edge) {
                    smoothScrollBy(edge / 2, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishDrag((int) ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, touchY - dragOffsetY, floatPaint);
        }
    }

    private boolean isOnDragHandle(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect hit = new Rect();
        handle.getHitRect(hit);
        // The hit rect is in the handle's parent; walk up to the row.
        for (View parent = (View) handle.getParent(); parent != row && parent != null; parent = (View) parent.getParent()) {
            hit.offset(parent.getLeft(), parent.getTop());
        }
        return hit.contains(x - row.getLeft(), y - row.getTop());
    }

    private void startDrag(int y) {
        int position = pointToPosition(getWidth() / 2, y);
        if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
            return;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(dragBitmap));
        }
        dragOffsetY = y - row.getTop();
        touchY = y;
        dragFrom = position;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    private void finishDrag(int y) {
        int from = dragFrom;
        int to = pointToPosition(getWidth() / 2, y);
        if (to == INVALID_POSITION) {
            to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        to = Math.max(first, Math.min(last, to));
        stopDrag();
        if (dropListener != null && from != INVALID_POSITION && last >= first) {
            dropListener.drop(from - first, to - first);
        }
    }

    private void stopDrag() {
        dragFrom = INVALID_POSITION;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        invalidate();
    }
}
