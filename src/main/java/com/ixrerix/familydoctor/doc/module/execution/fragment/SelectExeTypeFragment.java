package com.ixrerix.familydoctor.doc.module.execution.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.CircularRevealAnimator;
import unnamed.CircularRevealAnimator.CircularRevealAnimListener;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.JvmStatic;
import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.OnHideAnimationEndListener;
import unnamed.SelectClickListener;

@Metadata(
   mv = {1, 1, 11},
   bv = {1, 0, 2},
   d1 = {"\0~\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\t\n\0\n\u0002\u0010\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\u0018\0 1*\b\b\0\u0010\u0001*\u00020\u00022\u00020\u00032\u00020\u00042\u00020\u00052\u00020\u0006:\u00011B\u0005\u00a2\u0006\u0002\u0010\u0007J\u000e\u0010\u0014\u001a\u00020\u00152\u0006\u0010\f\u001a\u00020\rJ\u0006\u0010\u0016\u001a\u00020\u0015J\b\u0010\u0017\u001a\u00020\u0015H\u0002J\b\u0010\u0018\u001a\u00020\u0015H\u0002J\u0012\u0010\u0019\u001a\u00020\u00152\b\u0010\u001a\u001a\u0004\u0018\u00010\u001bH\u0016J\u0010\u0010\u001c\u001a\u00020\u00152\u0006\u0010\u001d\u001a\u00020\u001eH\u0016J\u0012\u0010\u001f\u001a\u00020\u00152\b\u0010\u001a\u001a\u0004\u0018\u00010\u001bH\u0016J&\u0010 \u001a\u0004\u0018\u00010\u001e2\u0006\u0010!\u001a\u00020\"2\b\u0010#\u001a\u0004\u0018\u00010$2\b\u0010\u001a\u001a\u0004\u0018\u00010\u001bH\u0016J\b\u0010%\u001a\u00020\u0015H\u0016J\b\u0010&\u001a\u00020'H\u0016J\b\u0010(\u001a\u00020\u0015H\u0016J\b\u0010)\u001a\u00020\u0015H\u0016J\u0014\u0010*\u001a\u00020\u00152\f\u0010+\u001a\b\u0012\u0004\u0012\u00028\u00000\u000bJ\u001c\u0010,\u001a\u00020\u00152\b\u0010-\u001a\u0004\u0018\u00010.2\b\u0010/\u001a\u0004\u0018\u000100H\u0016R\u0016\u0010\b\u001a\n\u0012\u0004\u0012\u00028\0\u0018\u00010\tX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0016\u0010\n\u001a\n\u0012\u0004\u0012\u00028\0\u0018\u00010\u000bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\f\u001a\u0004\u0018\u00010\rX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0016\u0010\u000e\u001a\n\u0012\u0004\u0012\u00028\0\u0018\u00010\u000fX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0010\u001a\u0004\u0018\u00010\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0012\u001a\u00020\u0013X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u00062"},
   d2 = {"Lcom/ixrerix/familydoctor/doc/module/execution/fragment/SelectExeTypeFragment;", "T", "Landroid/os/Parcelable;", "Landroid/support/v4/app/DialogFragment;", "Lcom/ixrerix/familydoctor/doc/widget/searchview/CircularRevealAnim$AnimListener;", "Landroid/view/ViewTreeObserver$OnPreDrawListener;", "Landroid/view/View$OnClickListener;", "()V", "headerAndFooterWrapper", "Lcom/ixrerix/familydoctor/doc/recyclerview/wrapper/HeaderAndFooterWrapper;", "iOnExeTypeSelectListener", "Lcom/ixrerix/familydoctor/doc/module/execution/listener/OnExeTypeSelectListener;", "iOnHideAnimationEnd", "Lcom/ixrerix/familydoctor/doc/widget/searchview/pic/listener/OnHideAnimationEndListener;", "mAdapter", "Lcom/ixrerix/familydoctor/doc/recyclerview/CommonAdapter;", "mCircularRevealAnim", "Lcom/ixrerix/familydoctor/doc/widget/searchview/CircularRevealAnim;", "tempTimeMillis", "", "dismiss", "", "hideAnim", "init", "initDialog", "onActivityCreated", "savedInstanceState", "Landroid/os/Bundle;", "onClick", "v", "Landroid/view/View;", "onCreate", "onCreateView", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onHideAnimationEnd", "onPreDraw", "", "onShowAnimationEnd", "onStart", "setOnSelcectClickListener", "iOnSelcectClickListener", "show", "manager", "Landroid/support/v4/app/FragmentManager;", "tag", "", "Companion", "app_prod_defaultRelease"},
   k = 1
)
public final class SelectExeTypeFragment<T extends Parcelable> extends DialogFragment implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener, CircularRevealAnimListener {
   private long tempTimeMillis;
   private CommonAdapter<T> mAdapter;
   private CircularRevealAnimator mCircularRevealAnim;
   private HeaderAndFooterWrapper<T> headerAndFooterWrapper;
   private OnHideAnimationEndListener iOnHideAnimationEnd;
   private SelectClickListener<T> iOnExeTypeSelectListener;
   @NotNull
   private static String itemLayoutIdKey = "ITEM_LAYOUT_ID";
   @NotNull
   private static String listBeenKey = "LIST_BEEN";
   public static final SelectExeTypeFragment.Companion Companion;
   private static final String TAG;

   static {
      Companion = new SelectExeTypeFragment.Companion(null);
      TAG = SelectExeTypeFragment.class.getSimpleName();
   }

   @NotNull
   public static final String getItemLayoutId() {
      return itemLayoutIdKey;
   }

   @NotNull
   public static final String getListBeen() {
      return listBeenKey;
   }

   @Nullable
   public static final SelectClickListener getOnSelectClickListener(SelectExeTypeFragment fragment) {
      return fragment.iOnExeTypeSelectListener;
   }

   public static final void setOnSelectClickListener(SelectExeTypeFragment fragment, @Nullable SelectClickListener listener) {
      fragment.iOnExeTypeSelectListener = listener;
   }

   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setStyle(2, R.style.DialogStyle);
   }

   public void onStart() {
      super.onStart();
      this.initDialog();
   }

   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      return inflater.inflate(R.layout.dialog_select_exe_type, container, false);
   }

   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.init();
   }

   private final void init() {
      this.mCircularRevealAnim = new CircularRevealAnimator();
      CircularRevealAnimator anim = this.mCircularRevealAnim;
      if (anim == null) {
         Intrinsics.throwNpe();
      }

      anim.setAnimListener((CircularRevealAnimListener)this);
      View outsideView = this.getView().findViewById(R.id.view_search_outside);
      outsideView.setOnClickListener((View.OnClickListener)this);
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         int layoutId = arguments.getInt(itemLayoutIdKey);
         final ArrayList listBeen = arguments.getParcelableArrayList(listBeenKey);
         this.mAdapter = new CommonAdapter<T>(this.getContext(), layoutId, (List)listBeen) {
            protected void convert(@Nullable ViewHolder holder, @NotNull T t, int position) {
               Intrinsics.checkParameterIsNotNull(t, "t");
               SelectClickListener listener = SelectExeTypeFragment.getOnSelectClickListener(SelectExeTypeFragment.this);
               if (listener != null) {
                  listener.convert(holder, t, position);
               }

            }
         };
         RecyclerView recyclerView = (RecyclerView)this.getView().findViewById(R.id.mRecyclerView);
         Intrinsics.checkExpressionValueIsNotNull(recyclerView, "mRecyclerView");
         recyclerView.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager(this.getActivity())));
         CommonAdapter adapter = this.mAdapter;
         if (adapter != null) {
            adapter.setOnItemClickListener((MultiItemTypeAdapter.OnItemClickListener)(new MultiItemTypeAdapter.OnItemClickListener() {
               public void onItemClick(@Nullable View view, @Nullable RecyclerView.ViewHolder holder, int position) {
                  SelectClickListener listener = SelectExeTypeFragment.getOnSelectClickListener(SelectExeTypeFragment.this);
                  if (listener != null) {
                     listener.onItemClick(view, holder, listBeen.get(position), position);
                  }

                  SelectExeTypeFragment.this.hideAnim();
               }

               public boolean onItemLongClick(@Nullable View view, @Nullable RecyclerView.ViewHolder holder, int position) {
                  boolean handled = false;
                  SelectClickListener listener = SelectExeTypeFragment.getOnSelectClickListener(SelectExeTypeFragment.this);
                  if (listener != null) {
                     handled = listener.onItemLongClick(view, holder, listBeen.get(position), position);
                  }

                  if (handled) {
                     SelectExeTypeFragment.this.hideAnim();
                  }

                  return handled;
               }
            }));
         }

         this.headerAndFooterWrapper = new HeaderAndFooterWrapper(this.mAdapter);
         recyclerView = (RecyclerView)null;
         View footView = this.getLayoutInflater().inflate(R.layout.dialog_select_exe_type_button_cancel, recyclerView);
         HeaderAndFooterWrapper wrapper = this.headerAndFooterWrapper;
         if (wrapper != null) {
            wrapper.addFootView(footView);
         }

         Intrinsics.checkExpressionValueIsNotNull(footView, "view");
         footView.setLayoutParams((ViewGroup.LayoutParams)(new FrameLayout.LayoutParams(-1, -2)));
         ((Button)footView.findViewById(R.id.btn_cancel)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
               SelectExeTypeFragment.this.hideAnim();
            }
         }));
         recyclerView = (RecyclerView)this.getView().findViewById(R.id.mRecyclerView);
         Intrinsics.checkExpressionValueIsNotNull(recyclerView, "mRecyclerView");
         recyclerView.setAdapter((RecyclerView.Adapter)this.headerAndFooterWrapper);
         recyclerView.getViewTreeObserver().addOnPreDrawListener((ViewTreeObserver.OnPreDrawListener)this);
      } else {
         Toast toast = Toast.makeText(this.getActivity(), R.string.data_error_try_again, 0);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
      }

   }

   public void onClick(@NotNull View v) {
      Intrinsics.checkParameterIsNotNull(v, "v");
      switch(v.getId()) {
      case R.id.btn_cancel:
         this.hideAnim();
         break;
      case R.id.view_search_outside:
         this.hideAnim();
      }

   }

   private final void initDialog() {
      Dialog dialog = this.getDialog();
      Intrinsics.checkExpressionValueIsNotNull(dialog, "dialog");
      Window window = dialog.getWindow();
      Resources resources = this.getResources();
      Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
      int width = (int)((double)resources.getDisplayMetrics().widthPixels * 1.0D);
      if (window == null) {
         Intrinsics.throwNpe();
      }

      window.setLayout(width, -1);
      window.setGravity(48);
      window.setWindowAnimations(R.style.DialogEmptyAnimation);
   }

   public boolean onPreDraw() {
      AppLog.verbose("onPreDraw");
      RecyclerView recyclerView = (RecyclerView)this.getView().findViewById(R.id.mRecyclerView);
      if (recyclerView == null) {
         Intrinsics.throwNpe();
      }

      recyclerView.getViewTreeObserver().removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener)this);
      CircularRevealAnimator anim = this.mCircularRevealAnim;
      if (anim == null) {
         Intrinsics.throwNpe();
      }

      anim.show((RecyclerView)this.getView().findViewById(R.id.mRecyclerView), this.getView());
      return true;
   }

   public void onShowAnimationEnd() {
   }

   public void onHideAnimationEnd() {
      AppLog.verbose("onHideAnimationEnd");
      OnHideAnimationEndListener listener = this.iOnHideAnimationEnd;
      if (listener != null) {
         listener.onSHideAnimationEnd();
      }

      if (!this.isStateSaved()) {
         this.dismiss();
      }

   }

   public final void hideAnim() {
      try {
         boolean canHide = true;
         FragmentActivity activity = this.getActivity();
         if (activity != null) {
            canHide = false;
            if (!activity.isFinishing()) {
               canHide = true;
            }
         }

         if (canHide && !this.isStateSaved()) {
            CircularRevealAnimator anim = this.mCircularRevealAnim;
            if (anim == null) {
               Intrinsics.throwNpe();
            }

            anim.hide((RecyclerView)this.getView().findViewById(R.id.mRecyclerView), this.getView());
         }
      } catch (IllegalStateException e) {
         e.printStackTrace();
      }

   }

   public final void dismiss(@NotNull OnHideAnimationEndListener iOnHideAnimationEnd) {
      Intrinsics.checkParameterIsNotNull(iOnHideAnimationEnd, "iOnHideAnimationEnd");
      this.iOnHideAnimationEnd = iOnHideAnimationEnd;
      this.hideAnim();
   }

   public final void setOnSelcectClickListener(@NotNull SelectClickListener<T> iOnSelcectClickListener) {
      Intrinsics.checkParameterIsNotNull(iOnSelcectClickListener, "iOnSelcectClickListener");
      this.iOnExeTypeSelectListener = iOnSelcectClickListener;
   }

   public void show(@Nullable FragmentManager manager, @Nullable String tag) {
      long currentTimeMillis = System.currentTimeMillis();
      // Ignore repeated show requests within one second
      if (currentTimeMillis - this.tempTimeMillis > (long)1000) {
         if (!this.isStateSaved()) {
            super.show(manager, tag);
         }

         this.iOnHideAnimationEnd = (OnHideAnimationEndListener)null;
         this.tempTimeMillis = currentTimeMillis;
      }

   }

   @JvmStatic
   @NotNull
   public static final
    <T extends Parcelable> SelectExeTypeFragment<T>
    newInstance(
            int i,
            @NotNull ArrayList<T> arrayList) {
      return Companion.newInstance(i, arrayList);
   }

   @Metadata(
      mv = {1, 1, 11},
      bv = {1, 0, 2},
      d1 = {"\u00000\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\b\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J8\u0010\f\u001a\b\u0012\u0004\u0012\u0002H\u000e0\r\"\b\b\u0001\u0010\u000e*\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u00112\u0016\u0010\u0012\u001a\u0012\u0012\u0004\u0012\u0002H\u000e0\u0013j\b\u0012\u0004\u0012\u0002H\u000e`\u0014H\u0007R\u0014\u0010\u0003\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u0014\u0010\u0007\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\b\u0010\u0006R\u0019\u0010\t\u001a\n \n*\u0004\u0018\u00010\u00040\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u000b\u0010\u0006\u00a8\u0006\u0015"},
      d2 = {"Lcom/ixrerix/familydoctor/doc/module/execution/fragment/SelectExeTypeFragment$Companion;", "", "()V", "ITEM_LAYOUT_ID", "", "getITEM_LAYOUT_ID", "()Ljava/lang/String;", "LIST_BEEN", "getLIST_BEEN", "TAG", "kotlin.jvm.PlatformType", "getTAG", "newInstance", "Lcom/ixrerix/familydoctor/doc/module/execution/fragment/SelectExeTypeFragment;", "T", "Landroid/os/Parcelable;", "layoutId", "", "listBeen", "Ljava/util/ArrayList;", "Lkotlin/collections/ArrayList;", "app_prod_defaultRelease"},
      k = 1
   )
   public static final class Companion {
      @NotNull
      public final String getItemLayoutId() {
         return SelectExeTypeFragment.getItemLayoutId();
      }

      @NotNull
      public final String getListBeen() {
         return SelectExeTypeFragment.getListBeen();
      }

      public final String getTAG() {
         return SelectExeTypeFragment.TAG;
      }

      @JvmStatic
      @NotNull
      public final
      <T extends Parcelable> SelectExeTypeFragment<T>
      newInstance(
              int layoutId,
              @NotNull ArrayList<T> listBeen) {
         Intrinsics.checkParameterIsNotNull(listBeen, "listBeen");
         Bundle bundle = new Bundle();
         SelectExeTypeFragment fragment = new SelectExeTypeFragment();
         bundle.putInt(this.getItemLayoutId(), layoutId);
         bundle.putParcelableArrayList(this.getListBeen(), (ArrayList)listBeen);
         fragment.setArguments(bundle);
         return fragment;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
