/*
 * Shows one Fragment per RecyclerView page, placing each fragment's view in its holder's
 * FrameLayout and limiting how far fragment lifecycles may advance. placeFragmentInView takes the
 * fragment that fragments gives for the holder's item id. It then attaches an existing view,
 * registers a callback that attaches the view once it exists, adds the fragment in a transaction,
 * or waits until state is no longer saved. After a fragment is added, MaxLifecycleEnforcer pairs
 * each added fragment other than the current page's with STARTED and the current one with RESUMED,
 * all in one transaction. Item ids are positions, so fragments, holders and primaryItemId share
 * that key.
 */
package androidx.viewpager2.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.b.d;
import androidx.core.view.w;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.h;
import androidx.fragment.app.k;
import androidx.lifecycle.f;
import androidx.lifecycle.j;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public abstract class FragmentAdapter extends RecyclerView.a_2<FragmentViewHolder> implements StatefulAdapter {
    h fragmentManager;
    androidx.lifecycle.f lifecycle;
    d<Fragment> fragments;
    private MaxLifecycleEnforcer maxLifecycleEnforcer;
    class MaxLifecycleEnforcer {
        private ViewPager2 viewPager;
        // no id: item ids are positions from 0 on, so the first page is capped too
        private long primaryItemId = -1;
        FragmentAdapter adapter;
        void updateFragmentMaxLifecycle(boolean dataSetChanged) {
            if (adapter.isStateSaved()) return;
            // only while the pager is idle
            if (viewPager.getScrollState() != 0) return;
            if (adapter.fragments.c() || adapter.getItemCount() == 0) return;
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= adapter.getItemCount()) return;
            long currentItemId = adapter.getItemId(currentItem);
            // Returns when the current page is still the recorded primary, unless dataSetChanged
            // forces a rerun. Because ids are positions, a changed data set can put a different
            // fragment at the same id.
            if (currentItemId == primaryItemId && !dataSetChanged) return;
            Fragment currentItemFragment = adapter.fragments.a(currentItemId);
            if (currentItemFragment == null || !currentItemFragment.isAdded()) return;
            // Recorded before the transaction is built, so a repeat call for the same page stops
            // at the check above.
            primaryItemId = currentItemId;
            k ft = adapter.fragmentManager.a();
            Fragment toResume = null;
            // Fragments that are not added are skipped. The primary entry is only remembered
            // inside the loop, so its RESUMED entry is queued after every other entry's STARTED
            // one, and only the primary gets a visible menu.
            for (int ix = 0; ix < adapter.fragments.b(); ix++) {
                long entryItemId = adapter.fragments.b(ix);
                Fragment entry = adapter.fragments.c(ix);
                if (!entry.isAdded()) continue;
                if (entryItemId != primaryItemId) {
                    ft.a(entry, f.b.STARTED);
                } else {
                    toResume = entry;
                }
                entry.setMenuVisibility(entryItemId == primaryItemId);
            }
            if (toResume != null) {
                ft.a(toResume, f.b.RESUMED);
            }
            if (ft.h()) return;
            ft.d();
        }
    }

    /**
     * A view whose fragment is not added is an error. An added fragment with no view yet waits for
     * its view. An existing view is moved only when its parent differs, and a parentless view is
     * attached. A fragment that is not added is added with STARTED.
     */
    void placeFragmentInView(final FragmentViewHolder holder) {
        Fragment fragment = fragments.a(holder.getItemId());
        if (fragment == null) {
            throw new IllegalStateException("Design assumption violated.");
        }
        FrameLayout container = holder.getContainer();
        View view = fragment.getView();
        if (!fragment.isAdded() && view != null) {
            throw new IllegalStateException("Design assumption violated.");
        }
        if (fragment.isAdded() && view == null) {
            registerViewCreatedCallback(fragment, container);
            return;
        }
        if (fragment.isAdded() && view.getParent() != null) {
            if (view.getParent() != container) attachViewToContainer(view, container);
            return;
        }
        if (fragment.isAdded()) {
            attachViewToContainer(view, container);
            return;
        }
        if (!isStateSaved()) {
            // The callback is registered before the transaction, so the view, once created, goes
            // into this holder's container.
            registerViewCreatedCallback(fragment, container);
            // The tag joins "f" and the item id, so item id 3 gives "f3".
            fragmentManager.a().a(fragment, "f" + holder.getItemId()).a(fragment, f.b.STARTED).d();
            // Passes false because the data set is unchanged; the enforcer decides whether the new
            // fragment is the primary one.
            maxLifecycleEnforcer.updateFragmentMaxLifecycle(false);
        } else {
            if (fragmentManager.e()) return;
            // retry once the state is no longer saved
            lifecycle.a(new androidx.lifecycle.h() {
                @Override
                public void a(j source, f.a_2 event) {
                    // Events that arrive while state is still saved are ignored; the first one
                    // after that leads to a retry of placement for this holder.
                    if (isStateSaved()) return;
                    source.getLifecycle().b(this);
                    if (w.D(holder.getContainer())) {
                        placeFragmentInView(holder);
                    }
                }
            });
        }
    }

    private void registerViewCreatedCallback(Fragment fragment, final FrameLayout container) {
        fragmentManager.a(new h.a_2() {
            @Override
            public void a(h fm, Fragment f, View v, Bundle savedInstanceState) {
                // Callbacks for other fragments are ignored; for the given fragment, the view
                // passed with the callback goes into container.
                if (f == fragment) {
                    fm.a(this);
                    attachViewToContainer(v, container);
                }
            }
        }, false);
    }

    /**
     * The container holds at most one child, so a different child is removed first. The view is
     * also taken from any old parent, since an Android View can have only one parent and addView
     * throws otherwise.
     */
    void attachViewToContainer(View view, FrameLayout container) {
        if (container.getChildCount() > 1) {
            throw new IllegalStateException("Design assumption violated.");
        }
        if (view.getParent() == container) return;
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    boolean isStateSaved() {
        return fragmentManager.g();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
