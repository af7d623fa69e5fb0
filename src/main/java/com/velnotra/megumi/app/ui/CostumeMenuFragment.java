/*
 * Builds the costume page from DataManager. setItemList loads the list and fixes the page count.
 * updateItemView then inflates one row for each item on the current page, each with a try-on
 * button and a wear button. Both buttons store a model ID in DataManager before they finish the
 * host activity, so whoever receives the result reads the chosen model from there. Paging state
 * lives in ItemMenuBase.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

import java.util.ArrayList;

/**
 * メニュー画面の、衣装を試着・着用する場合のメニューフラグメント。
 * DataManager の衣装一覧を 1 ページ ROWS_PER_PAGE 行で表示する（一覧が空でも 1 ページ）。
 * 試着・着用するとモデルIDを DataManager に渡し、そのシナリオを "change_costume" で返して閉じる。
 */
public class CostumeMenuFragment extends ItemMenuBase {

    /**
     * Used both for the page count in setItemList and for the slice drawn in updateItemView, so
     * the two always agree.
     */
    private static final int ROWS_PER_PAGE = 4;

    /** 試着のシナリオ（DataManager の試着用モデルIDのモデルを着せる） */
    public static final String SCENARIO_TRY_ON_COSTUME = "try_on_costume";
    /** 着用のシナリオ（DataManager のモデルIDのモデルを着せる） */
    public static final String SCENARIO_WEAR_COSTUME = "wear_costume";

    private ArrayList<CostumeItem> mCostumeList = new ArrayList<CostumeItem>();

    public static CostumeMenuFragment newInstance() {
        return new CostumeMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.costume_menu_content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateItemView();
    }

    @Override
    public void setItemList() {
        mCostumeList = mData.getCostumeItemList(MyApplication.getContext());
        // Ceiling division: 9 items give (9 + 3) / 4 = 3 pages. An empty list gives 0, which
        // Math.max raises to 1, so page 1 still exists.
        setMaxPage(Math.max(1, (mCostumeList.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE));
    }

    @Override
    public void updateItemView() {
        // Returns quietly when the view does not exist yet; onActivityCreated calls this again
        // once the layout has been inflated.
        if (getView() == null) {
            return;
        }
        ViewGroup holder = (ViewGroup) getView().findViewById(R.id.costume_list_holder);
        // Drops the rows of the previous page so a redraw never stacks rows on top of old ones.
        holder.removeAllViews();
        // Page 2 starts at index 4 and the loop stops before index 8 or at the end of the list, so
        // the last page may hold fewer than four rows.
        int first = (getShowPage() - 1) * ROWS_PER_PAGE;
        for (int i = first; i < Math.min(first + ROWS_PER_PAGE, mCostumeList.size()); i++) {
            String itemName = mCostumeList.get(i).getItemName();
            // Final so that each row's two listeners keep their own model ID.
            final int modelId = mData.itemNameIDToModelID(itemName);
            View row = View.inflate(getActivity(), R.layout.row_costume_item, null);
            ((TextView) row.findViewById(R.id.text_costume_item_name)).setText(itemName);
            row.findViewById(R.id.btn_costume_try_on).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.setTryOnCostumeModelID(modelId);
                    finishWithChangeCostume(SCENARIO_TRY_ON_COSTUME);
                }
            });
            View wear = row.findViewById(R.id.btn_costume_wear);
            // 購入していない衣装は着られない（試着はできる）
            wear.setEnabled(mData.modelIDToUseStatus(modelId));
            wear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.setModelID(modelId);
                    finishWithChangeCostume(SCENARIO_WEAR_COSTUME);
                }
            });
            holder.addView(row);
        }
    }

    /**
     * Sends only the scenario name, under "change_costume", with RESULT_OK and then closes the
     * activity. The model ID reaches the caller through DataManager, not through the Intent.
     */
    private void finishWithChangeCostume(String scenarioId) {
        Intent intent = new Intent();
        intent.putExtra("change_costume", scenarioId);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
