/*
 * Binds the header row of one junk category, whose type number arrives as the model's data, and
 * can expand a detail list beneath it. The header shows the category's size, title, icon, and a
 * checkbox that selects the whole type in the shared CleanManager and posts a CLEAN_ITEM_CHECK
 * event. The model's extraData holds the expanded flag, so the flag outlives a rebind. A click
 * toggles that flag and, on the first expand, fills the nested CardAdapter in size order. The scan
 * listener keeps the size current and, after a clean, collapses and empties the list.
 */
package com.zenderex.avengers.presenter;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.adapter.CardAdapter;
import com.zenderex.avengers.cleaner.CleanManager;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.theme.ThemeIcon;
import com.zenderex.walkr.view.WalkrRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 垃圾清理项目展开最上栏目VM
 */
public class CleanItemPresenter extends BasePresenter {
    /**
     * The bound model. Its extraData is the expanded flag: the header click flips it, and
     * onCleaned resets it.
     */
    private MarvelModel itemModel;
    private int itemType;
    /**
     * Created fresh on each bind and filled only when an expand finds it empty.
     */
    private CardAdapter detailAdapter;
    private WalkrRecyclerView recyclerView;
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 只有安装包(6)、应用(1)和系统(2)类型可以展开详细列表
            if ((itemType == 6 ||
                    itemType == 1 || itemType == 2)) {
                Map<String, CleanManager.CleanItem> itemMap = BaseApplication.getInstance().getCleanManager().
                        getItemsByType(itemType);

                // A true flag means the list is currently expanded, so this click collapses it;
                // the flag itself is flipped after both branches.
                if ((boolean) itemModel.extraData) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);

                    // The detail models are built only while the adapter is empty; later expands
                    // reuse them until onCleaned empties the adapter.
                    if (detailAdapter.getDataSize() == 0) {
                        List<MarvelModel> tempList = new ArrayList<>();

                        // 按大小从大到小插入
                        for (CleanManager.CleanItem cleanItem : itemMap.values()) {
                            MarvelModel marvelModel = new MarvelModel(
                                    MarvelModel.ModelType.ROM_CLEAN_DETAIL);
                            marvelModel.data = cleanItem;

                            // Each item goes before the first entry strictly smaller than it, and
                            // equal sizes go after. Example: sizes arriving as 5, 9, 5 give [5],
                            // then [9, 5], then [9, 5, 5].
                            boolean added = false;
                            for (int i = 0; i < tempList.size(); i++) {
                                if (((CleanManager.CleanItem) marvelModel.data).size >
                                        ((CleanManager.CleanItem) tempList.get(i).data).size) {
                                    tempList.add(i, marvelModel);
                                    added = true;
                                    break;
                                }
                            }

                            if (!added) {
                                tempList.add(marvelModel);
                            }
                        }

                        detailAdapter.setDataList(tempList);

                        // The height is set to 48 dp per row so it fits every row. For example, 4
                        // items at density 3 give 4 × 144 = 576 px.
                        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                        params.height = detailAdapter.getDataSize() * DensityUtil.dpToPx(48f, view.
                                getContext());
                        recyclerView.setLayoutParams(params);
                    }
                }

                itemModel.extraData = !(boolean) itemModel.extraData;

                updateExpandVisibility();
            }
        }
    };
    private CleanManager.ScanListener cleanListener = new CleanManager.ScanListener() {
        @Override
        public void onTypeProgress(int type, int progress, long size) {
            // Every header receives progress for all types and keeps only its own.
            if (itemType == type) {
                helper.find(R.id.item_size).setText(FormatHelper.formatSizeOrDash(size));
            }
        }

        @Override
        public void onScanFinished(long size) {
            // Once scanning ends, the arrow can appear for a type that found something.
            updateExpandVisibility();
        }

        @Override
        public void onCleaned(long cleanedSize) {
            // The header shows what the manager still counts for this type, and the detail list is
            // emptied so that the next expand rebuilds it from current data.
            long sizeLeft = BaseApplication.getInstance().getCleanManager().getSizeByType(itemType);

            helper.find(R.id.item_size).setText(FormatHelper.formatSizeOrDash(sizeLeft));
            recyclerView.setVisibility(View.GONE);
            detailAdapter.removeRange(0, detailAdapter.getDataSize());
            itemModel.extraData = false;

            updateExpandVisibility();
        }
    };

    @Override
    protected void bindModel(MarvelModel marvelModel) {

        // A new model has no flag yet and starts collapsed; a rebound model keeps its flag.
        if (marvelModel.extraData == null) {
            marvelModel.extraData = false;
        }

        itemModel = marvelModel;
        itemType = (int) marvelModel.data;

        CleanManager manager = BaseApplication.getInstance().getCleanManager();

        manager.addListener(cleanListener);

        long itemSize = manager.getSizeByType(itemType);

        helper.find(R.id.item_size).setText(FormatHelper.formatSizeOrDash(itemSize));

        ThemeIcon iconView = view.findViewById(R.id.item_icon);

        switch (itemType) {
            case 3:
                helper.find(R.id.item_title).setText(R.string.rom_clean_ad_title);
                helper.find(R.id.item_desc).setText(R.string.rom_clean_ad_desc);

                iconView.setImageResId(R.drawable.clean_item_ad);
                break;
            case 5:
                helper.find(R.id.item_title).setText(R.string.rom_clean_unstall_title);
                helper.find(R.id.item_desc).setText(R.string.rom_clean_unstall_desc);

                iconView.setImageResId(R.drawable.clean_item_unstall);
                break;
            case 1:
                helper.find(R.id.item_title).setText(R.string.rom_clean_app_title);
                helper.find(R.id.item_desc).setText(R.string.rom_clean_app_desc);

                iconView.setImageResId(R.drawable.clean_item_app);
                break;
            case 2:
                helper.find(R.id.item_title).setText(R.string.rom_clean_sys_title);
                helper.find(R.id.item_desc).setText(R.string.rom_clean_sys_desc);

                iconView.setImageResId(R.drawable.clean_item_sys);
                break;
            case 6:
                helper.find(R.id.item_title).setText(R.string.rom_clean_apk_title);
                helper.find(R.id.item_desc).setText(R.string.rom_clean_apk_desc);

                iconView.setImageResId(R.drawable.clean_item_apk);
                break;
            default:
                break;
        }

        // The checkbox mirrors the type's selection as held by the manager, not any state in the
        // model.
        helper.find(R.id.item_check).setChecked(manager.isTypeSelected(itemType));
        helper.find(R.id.item_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getCleanManager().setTypeSelected(((CheckBox) v).isChecked(),
                        itemType);

                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.CLEAN_ITEM_CHECK));
            }
        });

        view.setOnClickListener(headerClickListener);

        updateExpandVisibility();

        // Each bind starts with an empty adapter and a hidden list; the detail rows are built by
        // the first expand.
        detailAdapter = new CardAdapter();

        recyclerView = (WalkrRecyclerView) view.findViewById(R.id.detail_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(detailAdapter);
        recyclerView.setVisibility(View.GONE);
    }

    private void updateExpandVisibility() {
        // 广告(3)和卸载残留(5)类型不显示展开图标
        if (itemType != 3 && itemType != 5) {
            // The arrow shows only when the type has a nonzero size and is collapsed. A size of 0,
            // or an expanded list, hides it with INVISIBLE, which keeps its space in the layout.
            if (BaseApplication.getInstance().getCleanManager().getSizeByType(itemType) > 0
                    && (boolean) itemModel.extraData == false) {
                helper.find(R.id.item_expand).setVisibility(View.VISIBLE);
            } else {
                helper.find(R.id.item_expand).setVisibility(View.INVISIBLE);
            }
        } else {
            helper.find(R.id.item_expand).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void unbind() {
        // Only the scan listener is removed here, matching bindModel, which never registers on
        // EventBus.
        BaseApplication.getInstance().getCleanManager().removeListener(cleanListener);
    }
}
