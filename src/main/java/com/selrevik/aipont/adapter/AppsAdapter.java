/*
 * Binds the home screen's app list into a grid of tiles and turns D-pad keys into either focus
 * moves or reordering of the list. Each bind picks a banner or icon image, shows install progress,
 * and attaches listeners that depend on the sorting flag; setIsSorting rebinds every item so the
 * listeners switch modes. Clicks, long-clicks, focus changes and sort moves are posted to the
 * default EventBus as MainEvent objects with a numeric code, and most of them also carry a
 * position. setRecyclerView must be called before normal-mode edge wrapping can work, and
 * setSortingPosition should be called before sorting starts. All key handlers share one throttle
 * timestamp and two edge flags.
 */
package com.selrevik.aipont.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrevik.aipont.R;
import com.selrevik.aipont.data.AppData;
import com.selrevik.aipont.data.MainEvent;
import com.selrevik.aipont.utils.AnimationUtil;
import com.selrevik.aipont.utils.LogUtil;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页APP适配器
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    /**
     * Grid adapter with two modes. Normal mode handles click, long-click, focus and row-edge
     * wrapping. Sorting mode lets the D-pad move the picked item. COLUMN must equal the
     * GridLayoutManager span count, because the edge checks use i % COLUMN and the sorting handler
     * moves by COLUMN for a row.
     */
    private static final int COLUMN = 4;
    /**
     * This is the caller's list, held by reference. Sorting reorders it in place, so whoever
     * passed it in sees the new order.
     */
    private List<AppData> mAppDataList;
    /**
     * When true, binds attach the reorder key handler and dim every tile except the picked one.
     * When false, binds attach the click, long-click, focus and edge-wrap handlers.
     */
    private boolean mIsSorting;
    /**
     * One rounded-rectangle provider is shared by every tile. It stays null below Lollipop, and
     * the code that applies it is skipped there too.
     */
    private ViewOutlineProvider mViewOutlineProvider;

    private LayoutInflater mLayoutInflater;
    private Context mContext;


    /**
     * Set through setRecyclerView. The normal-mode key handler returns false while it is null, and
     * its layout manager is cast to GridLayoutManager to find the first visible position.
     */
    private RecyclerView mRecyclerViewApps;

    /**
     * The constructor only stores the context and the list reference. It builds the outline
     * provider once so every bind reuses the same instance.
     */
    public AppsAdapter(Context context, List<AppData> appDataList) {
        mContext = context;
        mAppDataList = appDataList;
        mIsSorting = false;
        mLayoutInflater = LayoutInflater.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mViewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Clipping is switched on inside getOutline, so each tile clips to the rounded
                    // shape as soon as its outline is queried. The radius is read from resources
                    // on every query.
                    view.setClipToOutline(true);
                    //获取Item中图片的圆角半径
                    float radius = mContext.getResources().getDimension(R.dimen.dp_5);
                    //设置outline为圆角矩形
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            };
        }
    }

    /**
     * Without this view, the normal-mode key handler returns false on every key and default focus
     * search decides where focus goes.
     */
    public void setRecyclerView(RecyclerView recyclerViewApps){
        mRecyclerViewApps = recyclerViewApps;
    }

    /**
     * Every position is rebound with a non-null payload, which routes through the payload overload
     * of onBindViewHolder and attaches the listeners for the new mode. The list order is not
     * changed.
     */
    public void setIsSorting(boolean isSorting) {
        mIsSorting = isSorting;
        notifyItemRangeChanged(0, mAppDataList.size(), "");
    }

    public boolean isSorting(){
        return mIsSorting;
    }

    /**
     * Index the picked item occupies right now. It is updated after every move, so the next move
     * starts from where the item landed.
     */
    private int mSortPosition = 0;
    /**
     * Target index that the sorting key handler computes before a move. It equals mSortPosition
     * once a move finishes and is read back through getSortedPosition.
     */
    private int mNextPosition = 0;

    /**
     * Both indices start at the same place, so the first key press measures its step from the
     * picked item. Call this before setIsSorting(true) so the tile that is scaled up is the one
     * being moved.
     */
    public void setSortingPosition(int position) {
        mSortPosition = position;
        mNextPosition = position;
    }

    /**
     * After any move this is the item's current index, because mSortPosition is set to the same
     * value at the end of each move.
     */
    public int getSortedPosition() {
        return mNextPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated with attachToRoot false so that RecyclerView can attach it itself.
        // The ViewHolder looks up the child views once.
        View view = mLayoutInflater.inflate(R.layout.item_activity_main_recycler_apps, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Full bind, also reached from the payload overload when no payloads are given. The order is:
     * choose the image, show install progress, apply the outline and name, then attach
     * mode-specific listeners. Normal-mode listeners capture i, the position at bind time, and
     * report that index until the tile is rebound.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        //宽比高短的图片是应用内为设置banner的，不作为banner处理
        AppData appData = mAppDataList.get(i);
        // The banner check writes into the AppData itself, so a cleared banner stays cleared. For
        // example, a 320x180 drawable is kept, while a 180x180 one is set to null and one of the
        // icon branches below runs.
        Drawable drawable = appData.getBanner();
        if (drawable != null && drawable.getIntrinsicWidth() <= drawable.getIntrinsicHeight()) {
            appData.setBanner(null);
        }

        // Image priority is banner drawable, then banner string, then icon string, then icon
        // drawable. Banner branches hide the icon view; icon branches hide the banner view.
        if (appData.getBanner() != null) {
            Glide.with(mContext).load(appData.getBanner()).into(viewHolder.ivBanner);
            viewHolder.ivIcon.setVisibility(View.INVISIBLE);
            viewHolder.ivBanner.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(appData.getStrBanner())) {
            Glide.with(mContext).load(appData.getStrBanner()).into(viewHolder.ivBanner);
            viewHolder.ivIcon.setVisibility(View.INVISIBLE);
            viewHolder.ivBanner.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(appData.getStrIcon())) {
            //没有banner图片使用icon图片
            Glide.with(mContext).load(appData.getStrIcon()).into(viewHolder.ivIcon);
            // The banner view still gets a fixed drawable and is set to INVISIBLE, not GONE, so it
            // keeps taking layout space with that image loaded.
            Glide.with(mContext).load(R.drawable.banner_for_size).into(viewHolder.ivBanner);
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
            viewHolder.ivBanner.setVisibility(View.INVISIBLE);
        } else {
            Glide.with(mContext).load(appData.getIcon()).into(viewHolder.ivIcon);
            Glide.with(mContext).load(R.drawable.banner_for_size).into(viewHolder.ivBanner);
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
            viewHolder.ivBanner.setVisibility(View.INVISIBLE);
        }
        //APK正在安装则显示进度条
        viewHolder.pb.setVisibility(appData.isInstall() ? View.VISIBLE : View.GONE);
        if (appData.isInstall()) {
            viewHolder.pb.setProgress(appData.getProgress());
        }
        // Each bind attaches the shared provider again; the tile turns clipping on itself inside
        // getOutline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.flItem.setOutlineProvider(mViewOutlineProvider);
        }
        viewHolder.tvName.setText(appData.getAppName());

        // In sorting mode only the tile at mSortPosition stays fully opaque and is scaled to 1.2;
        // every other tile drops to 0.6 alpha.
        if (mIsSorting) {
            if (mSortPosition == i) {
                viewHolder.ivBanner.setAlpha(1f);
                viewHolder.ivIcon.setAlpha(1f);
                AnimationUtil.startScaleAnimation(viewHolder.rlItem, 1.2f);
            } else {
                viewHolder.ivBanner.setAlpha(0.6f);
                viewHolder.ivIcon.setAlpha(0.6f);
            }
            // A click in sorting mode posts code 5, with no position.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MainEvent<>(5));
                }
            });
            // The normal-mode long-click and focus listeners are removed so a recycled holder does
            // not keep them while sorting.
            viewHolder.itemView.setOnLongClickListener(null);
            viewHolder.rlItem.setOnFocusChangeListener(null);
            // Moves the picked item by one step per key press. The handler ignores which tile it
            // is attached to and always works from mSortPosition, so it behaves the same on
            // whichever tile has focus.
            viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // Arrow presses are limited to one per 500 ms, and a faster repeat is
                            // consumed without moving anything. Any other key-down resets the
                            // timestamp, so the next arrow is always accepted.
                            long tapTime = System.currentTimeMillis();
                            if (tapTime - mLastKeyTime <= KEY_DELAY_SORT) {
                                return true;
                            }
                            mLastKeyTime = tapTime;
                        } else {
                            mLastKeyTime = 0;
                        }
                        // Left and right step by one index, so at a row end they carry into the
                        // next or previous row. Up and down step by COLUMN, but only when a full
                        // row is available in that direction.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            mNextPosition++;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            mNextPosition--;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && mNextPosition >= COLUMN) {
                            mNextPosition -= COLUMN;
                        }
                        // With 10 items and COLUMN 4, down from index 5 passes the test 5 < 6 and
                        // lands on 9. Down from index 6 is refused, because 10 would be past the
                        // end.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mNextPosition < getItemCount() - COLUMN) {
                            mNextPosition += COLUMN;
                        }
                        // These two checks clamp the target to the range 0 to size - 1. That
                        // covers right on the last item and left on item 0, both of which end as a
                        // change of 0.
                        if (mNextPosition >= getItemCount()) {
                            mNextPosition = getItemCount() - 1;
                        }
                        if (mNextPosition <= 0) {
                            mNextPosition = 0;
                        }
                        //相邻则交换，否则向前或者向后移动
                        int changePosition = mNextPosition - mSortPosition;
                        // Neighbours are simply swapped. A larger step removes the item and
                        // reinserts it, which shifts everything in between. For example, moving
                        // index 1 down to 5 with COLUMN 4 puts it at 5 and moves the items at 2
                        // through 5 up by one.
                        if (Math.abs(changePosition) <= 1) {
                            Collections.swap(mAppDataList, mSortPosition, mNextPosition);
                        } else if (changePosition > 0) {
                            AppData appData = mAppDataList.get(mSortPosition);
                            mAppDataList.remove(mSortPosition);
                            mAppDataList.add(mNextPosition, appData);
                        } else {
                            AppData appData = mAppDataList.get(mSortPosition);
                            mAppDataList.remove(mSortPosition);
                            mAppDataList.add(mNextPosition, appData);
                        }
                        // notifyItemMoved describes one remove-and-insert. That matches both list
                        // operations above, because swapping two neighbours is the same as moving
                        // one past the other.
                        notifyItemMoved(mSortPosition, mNextPosition);
                        // The item now sits at mNextPosition, so the two indices agree again
                        // before the next key.
                        mSortPosition = mNextPosition;
                        // Code 3 carries the new index; normal mode posts the same code when a
                        // tile gains focus.
                        EventBus.getDefault().post(new MainEvent<>(3, mSortPosition));
                    }
                    // Even after a move the key is not consumed, so default key handling,
                    // including focus search in the pressed direction, still runs.
                    return false;
                }
            });

        } else {
            // Normal mode restores full opacity, because a recycled holder may still be dimmed
            // from sorting mode.
            viewHolder.ivBanner.setAlpha(1f);
            viewHolder.ivIcon.setAlpha(1f);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click posts code 1 with the bind-time position. A long-click posts code 2
                    // and returns true, so no click follows it.
                    EventBus.getDefault().post(new MainEvent<>(1, i));
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(new MainEvent<>(2, i));
                    return true;
                }
            });

            // This focus listener sits on rlItem, while the click and key listeners sit on
            // itemView. Gaining focus shows the name as a marquee, posts code 3 with the position,
            // and scales the tile to 1.2. Losing focus hides the name and clears both animations.
            viewHolder.rlItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    viewHolder.tvName.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.tvName.setEllipsize(hasFocus ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
                    if (hasFocus) {
                        EventBus.getDefault().post(new MainEvent<>(3, i));
                        AnimationUtil.startScaleAnimation(v, 1.2f);
                        AnimationUtil.startAlphaAnimation(viewHolder.tvName, 1f);
                    } else {
                        AnimationUtil.clearScaleAnimation(v, 1.2f);
                        AnimationUtil.clearAlphaAnimation(viewHolder.tvName, 1f);
                    }
                }
            });

            // Normal-mode key handler that only acts at row edges, carrying focus into the next or
            // previous row. When it returns false, default focus search decides where focus goes.
            viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (mRecyclerViewApps == null) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                        // In normal mode the throttle is 100 ms. mLastKeyTime is shared by all
                        // items and both modes.
                        long tapTime = System.currentTimeMillis();
                        // The check uses <=, so a press exactly 100 ms after the last accepted one
                        // is still consumed.
                        if (tapTime - mLastKeyTime <= KEY_DELAY) {
                            return true;
                        }
                        mLastKeyTime = tapTime;
                    } else {
                        // This branch also runs for ACTION_UP, so releasing an arrow resets the
                        // timer. The throttle therefore only limits auto-repeat while a key is
                        // held down. Key-up events also fall through to the edge logic below.
                        mLastKeyTime = 0;
                    }
                    // Wrapping at an edge takes two key events on the edge tile: the first only
                    // sets mRight or mLeft, and the next one uses it. With COLUMN 4 in a
                    // left-to-right layout and focus on item 3, the first right press sets mRight
                    // and returns false; a second right moves focus to item 4.
                    int direction = v.getLayoutDirection();
                    if (direction == View.LAYOUT_DIRECTION_LTR) {
                        if (mRight && (i + 1) % COLUMN == 0) {
                            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
                            if (layoutManager != null) {
                                //获取可视的第一个view
                                int topItemPosition = layoutManager.findFirstVisibleItemPosition();
                                //得到要获取焦点的view
                                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                    // On the last item there is nothing to wrap to, so the key is
                                    // left unconsumed.
                                    if (mAppDataList.size() == i + 1) {
                                        return false;
                                    }
                                    // getChildAt counts only attached children, so the adapter
                                    // position is offset by the first visible one. With i = 7 and
                                    // first visible 4, child 8 - 4 = 4 is requested. If that child
                                    // is not laid out, the list scrolls to i + 1 instead of moving
                                    // focus.
                                    View targetView = mRecyclerViewApps.getChildAt(i + 1 - topItemPosition);
                                    if (targetView != null) {
                                        targetView.requestFocus();
                                    } else {
                                        mRecyclerViewApps.smoothScrollToPosition(i + 1);
                                    }
                                    return true;
                                }
                            }

                        } else {
                            // A key on a tile that is not at a row end sets the flag to false; a
                            // key on a row-end tile sets it to true for the next press.
                            mRight = (i + 1) % COLUMN == 0;
                        }

                        // A right press on the last item is consumed, so default focus search does
                        // not run for it.
                        if ((i + 1 == mAppDataList.size()) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return true;
                        }

                        // Mirror of the right edge for the first column. Two left presses on item
                        // 4 move focus to item 3, the end of the previous row. Item 0 has no
                        // previous item, so the key is left unconsumed.
                        if (mLeft && i % COLUMN == 0) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                if (i == 0) {
                                    return false;
                                }
                                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
                                if (layoutManager != null) {
                                    //获取可视的第一个view
                                    int topItemPosition = layoutManager.findFirstVisibleItemPosition();
                                    //得到要获取焦点的view
                                    View targetView = mRecyclerViewApps.getChildAt(i - topItemPosition - 1);
                                    if (targetView != null) {
                                        targetView.requestFocus();
                                    } else {
                                        mRecyclerViewApps.smoothScrollToPosition(i - 1);
                                    }
                                    return true;
                                }
                            }
                        } else {
                            mLeft = i % COLUMN == 0;
                        }
                    } else if (direction == View.LAYOUT_DIRECTION_RTL) {
                        if (mRight && (i + 1) % COLUMN == 0) {
                            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
                            if (layoutManager != null) {
                                //获取可视的第一个view
                                int topItemPosition = layoutManager.findFirstVisibleItemPosition();
                                //得到要获取焦点的view
                                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                    if (mAppDataList.size() == i + 1) {
                                        return false;
                                    }
                                    View targetView = mRecyclerViewApps.getChildAt(i + 1 - topItemPosition);
                                    if (targetView != null) {
                                        targetView.requestFocus();
                                    } else {
                                        mRecyclerViewApps.smoothScrollToPosition(i + 1);
                                    }
                                    return true;
                                }
                            }

                        } else {
                            mRight = (i + 1) % COLUMN == 0;
                        }

                        if ((i + 1 == mAppDataList.size()) && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            return true;
                        }

                        if (mLeft && i % COLUMN == 0) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                if (i == 0) {
                                    return false;
                                }
                                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
                                if (layoutManager != null) {
                                    //获取可视的第一个view
                                    int topItemPosition = layoutManager.findFirstVisibleItemPosition();
                                    //得到要获取焦点的view
                                    View targetView = mRecyclerViewApps.getChildAt(i - topItemPosition - 1);
                                    if (targetView != null) {
                                        targetView.requestFocus();
                                    } else {
                                        mRecyclerViewApps.smoothScrollToPosition(i - 1);
                                    }
                                    return true;
                                }
                            }
                        } else {
                            mLeft = i % COLUMN == 0;
                        }
                    }

                    // Reached whenever no edge rule consumed the key; default focus search then
                    // runs.
                    LogUtil.i("-------");
                    return false;
                }
            });

        }
    }

    /**
     * Time in ms of the last accepted arrow press. A value of 0 means the next arrow is always
     * accepted, because the current time minus 0 is far above both delays.
     */
    private long mLastKeyTime = 0;
    /**
     * The edge flags are adapter-wide, so a flag set on one tile stays set until a key on a
     * non-edge tile clears it. For example, after right on 3 and then down to 7, a single right on
     * 7 already wraps, because mRight is still true.
     */
    private boolean mRight = false;
    private boolean mLeft = false;
    /**
     * Normal-mode throttle in ms.
     */
    private static final int KEY_DELAY = 100;
    /**
     * Sorting-mode throttle in ms, compared the same way with <=.
     */
    private static final int KEY_DELAY_SORT = 500;

    /**
     * Payload bind, used by the setIsSorting notification. With no payloads it calls the full
     * bind; otherwise it repeats the same steps, only setting the name before the outline.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, i);
            return;
        }
        //宽比高短的图片是应用内为设置banner的，不作为banner处理
        AppData appData = mAppDataList.get(i);
        // The same shape rule as in the full bind. Because it clears the banner on the AppData,
        // later binds of that item go straight to the icon branches.
        Drawable drawable = appData.getBanner();
        if (drawable != null && drawable.getIntrinsicWidth() <= drawable.getIntrinsicHeight()) {
            appData.setBanner(null);
        }

        if (appData.getBanner() != null) {
            Glide.with(mContext).load(appData.getBanner()).into(viewHolder.ivBanner);
            viewHolder.ivIcon.setVisibility(View.INVISIBLE);
            viewHolder.ivBanner.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(appData.getStrBanner())) {
            Glide.with(mContext).load(appData.getStrBanner()).into(viewHolder.ivBanner);
            viewHolder.ivIcon.setVisibility(View.INVISIBLE);
            viewHolder.ivBanner.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(appData.getStrIcon())) {
            //没有banner图片使用icon图片
            Glide.with(mContext).load(appData.getStrIcon()).into(viewHolder.ivIcon);
            Glide.with(mContext).load(R.drawable.banner_for_size).into(viewHolder.ivBanner);
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
            viewHolder.ivBanner.setVisibility(View.INVISIBLE);
        } else {
            Glide.with(mContext).load(appData.getIcon()).into(viewHolder.ivIcon);
            Glide.with(mContext).load(R.drawable.banner_for_size).into(viewHolder.ivBanner);
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
            viewHolder.ivBanner.setVisibility(View.INVISIBLE);
        }
        //APK正在安装则显示进度条
        viewHolder.pb.setVisibility(appData.isInstall() ? View.VISIBLE : View.GONE);
        if (appData.isInstall()) {
            viewHolder.pb.setProgress(appData.getProgress());
        }
        viewHolder.tvName.setText(appData.getAppName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.flItem.setOutlineProvider(mViewOutlineProvider);
        }

        // The listeners are attached again here because mode changes arrive through this path; if
        // this were skipped, each tile would keep the previous mode's handlers.
        if (mIsSorting) {
            if (mSortPosition == i) {
                viewHolder.ivBanner.setAlpha(1f);
                viewHolder.ivIcon.setAlpha(1f);
                AnimationUtil.startScaleAnimation(viewHolder.rlItem, 1.2f);
            } else {
                viewHolder.ivBanner.setAlpha(0.6f);
                viewHolder.ivIcon.setAlpha(0.6f);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MainEvent<>(5));
                }
            });
            viewHolder.itemView.setOnLongClickListener(null);
            viewHolder.rlItem.setOnFocusChangeListener(null);
            // The same sorting handler as in the full bind, reading and updating the adapter-wide
            // indices and the shared timestamp.
            viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            long tapTime = System.currentTimeMillis();
                            if (tapTime - mLastKeyTime <= KEY_DELAY_SORT) {
                                return true;
                            }
                            mLastKeyTime = tapTime;
                        } else {
                            mLastKeyTime = 0;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            mNextPosition++;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            mNextPosition--;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && mNextPosition >= COLUMN) {
                            mNextPosition -= COLUMN;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mNextPosition < getItemCount() - COLUMN) {
                            mNextPosition += COLUMN;
                        }
                        if (mNextPosition >= getItemCount()) {
                            mNextPosition = getItemCount() - 1;
                        }
                        if (mNextPosition <= 0) {
                            mNextPosition = 0;
                        }
                        //相邻则交换，否则向前或者向后移动
                        int changePosition = mNextPosition - mSortPosition;
                        if (Math.abs(changePosition) <= 1) {
                            Collections.swap(mAppDataList, mSortPosition, mNextPosition);
                        } else if (changePosition > 0) {
                            AppData appData = mAppDataList.get(mSortPosition);
                            mAppDataList.remove(mSortPosition);
                            mAppDataList.add(mNextPosition, appData);
                        } else {
                            AppData appData = mAppDataList.get(mSortPosition);
                            mAppDataList.remove(mSortPosition);
                            mAppDataList.add(mNextPosition, appData);
                        }
                        // Reports the single move to RecyclerView, then aligns mSortPosition with
                        // the new index.
                        notifyItemMoved(mSortPosition, mNextPosition);
                        mSortPosition = mNextPosition;
                        EventBus.getDefault().post(new MainEvent<>(3, mSortPosition));
                    }
                    return false;
                }
            });

        } else {
            viewHolder.ivBanner.setAlpha(1f);
            viewHolder.ivIcon.setAlpha(1f);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MainEvent<>(1, i));
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(new MainEvent<>(2, i));
                    return true;
                }
            });

            viewHolder.rlItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    viewHolder.tvName.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.tvName.setEllipsize(hasFocus ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
                    if (hasFocus) {
                        EventBus.getDefault().post(new MainEvent<>(3, i));
                        AnimationUtil.startScaleAnimation(v, 1.2f);
                        AnimationUtil.startAlphaAnimation(viewHolder.tvName, 1f);
                    } else {
                        AnimationUtil.clearScaleAnimation(v, 1.2f);
                        AnimationUtil.clearAlphaAnimation(viewHolder.tvName, 1f);
                    }
                }
            });

            // The same edge-wrapping handler as in the full bind; it captures this bind's position
            // i.
            viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (mRecyclerViewApps == null) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                        long tapTime = System.currentTimeMillis();
                        if (tapTime - mLastKeyTime <= KEY_DELAY) {
                            return true;
                        }
                        mLastKeyTime = tapTime;
                    } else {
                        // Here too, key-up events reset the timestamp, so only held-key repeats
                        // are throttled.
                        mLastKeyTime = 0;
                    }
                    int direction = v.getLayoutDirection();
                    if (direction == View.LAYOUT_DIRECTION_LTR) {
                        if (mRight && (i + 1) % COLUMN == 0) {
                            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
                            if (layoutManager != null) {
                                //获取可视的第一个view
                                int topItemPosition = layoutManager.findFirstVisibleItemPosition();
                                //得到要获取焦点的view
                                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                    if (mAppDataList.size() == i + 1) {
                                        return false;
                                    }
                                    View targetView = mRecyclerViewApps.getChildAt(i + 1 - topItemPosition);
                                    if (targetView != null) {
                                        targetView.requestFocus();
                                    } else {
                                        mRecyclerViewApps.smoothScrollToPosition(i + 1);
                                    }
                                    return true;
                                }
                            }

                        } else {
                            mRight = (i + 1) % COLUMN == 0;
                        }

                        if ((i + 1 == mAppDataList.size()) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return true;
                        }

                        if (mLeft && i % COLUMN == 0) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                if (i == 0) {
                                    return false;
                                }
                                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
                                if (layoutManager != null) {
                                    //获取可视的第一个view
                                    int topItemPosition = layoutManager.findFirstVisibleItemPosition();
                                    //得到要获取焦点的view
                                    View targetView = mRecyclerViewApps.getChildAt(i - topItemPosition - 1);
                                    if (targetView != null) {
                                        targetView.requestFocus();
                                    } else {
                                        mRecyclerViewApps.smoothScrollToPosition(i - 1);
                                    }
                                    return true;
                                }
                            }
                        } else {
                            // Sets or clears mLeft depending on whether this tile starts a row,
                            // ready for the next press.
                            mLeft = i % COLUMN == 0;
                        }
                    } else if (direction == View.LAYOUT_DIRECTION_RTL) {
                        if (mRight && (i + 1) % COLUMN == 0) {
                            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
                            if (layoutManager != null) {
                                //获取可视的第一个view
                                int topItemPosition = layoutManager.findFirstVisibleItemPosition();
                                //得到要获取焦点的view
                                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                    if (mAppDataList.size() == i + 1) {
                                        return false;
                                    }
                                    View targetView = mRecyclerViewApps.getChildAt(i + 1 - topItemPosition);
                                    if (targetView != null) {
                                        targetView.requestFocus();
                                    } else {
                                        mRecyclerViewApps.smoothScrollToPosition(i + 1);
                                    }
                                    return true;
                                }
                            }

                        } else {
                            mRight = (i + 1) % COLUMN == 0;
                        }

                        if ((i + 1 == mAppDataList.size()) && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            return true;
                        }

                        if (mLeft && i % COLUMN == 0) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                if (i == 0) {
                                    return false;
                                }
                                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
                                if (layoutManager != null) {
                                    //获取可视的第一个view
                                    int topItemPosition = layoutManager.findFirstVisibleItemPosition();
                                    //得到要获取焦点的view
                                    View targetView = mRecyclerViewApps.getChildAt(i - topItemPosition - 1);
                                    if (targetView != null) {
                                        targetView.requestFocus();
                                    } else {
                                        mRecyclerViewApps.smoothScrollToPosition(i - 1);
                                    }
                                    return true;
                                }
                            }
                        } else {
                            mLeft = i % COLUMN == 0;
                        }
                    }

                    LogUtil.i("-------");
                    return false;
                }
            });

        }
    }

    /**
     * Reads the backing list directly, so the sorting bounds and edge checks always see the
     * current size.
     */
    @Override
    public int getItemCount() {
        return mAppDataList.size();
    }

    /**
     * Caches the tile's child views so each bind avoids repeated findViewById calls. The fields
     * are private but the enclosing adapter still reads them, which Java allows for nested
     * classes.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlItem;
        private ImageView ivBanner;
        private ImageView ivIcon;
        private FrameLayout flItem;
        private TextView tvName;
        private ProgressBar pb;

        ViewHolder(@NonNull View view) {
            super(view);
            flItem = view.findViewById(R.id.fl_item_activity_main_recycler_apps);
            // rlItem receives the scale animation and the focus listener, while the click,
            // long-click and key listeners go on the root itemView.
            rlItem = view.findViewById(R.id.ll_item_activity_main_recycler);
            ivBanner = view.findViewById(R.id.iv_item_activity_main_recycler_apps_banner);
            ivIcon = view.findViewById(R.id.iv_item_activity_main_recycler_apps_icon);
            tvName = view.findViewById(R.id.tv_item_activity_main_recycler_apps);
            pb = view.findViewById(R.id.pb_item_activity_main_recycler_apps);
        }
    }

}
