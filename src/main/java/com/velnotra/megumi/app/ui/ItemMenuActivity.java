/*
 * Shows a paged item menu made of two content fragments, costume items and then consumable items,
 * whose pages are numbered as one continuous sequence. uiInitialize loads each fragment's items
 * and sums their page counts into mAllMaxPage. It then maps the global page from the intent onto
 * one fragment and a page inside it, and puts that fragment in the holder. The back and next
 * buttons page inside the current fragment first. At its edge they switch to the neighbouring
 * fragment that has pages, wrapping around. mShowContent and mContent have to name the same
 * fragment, because updatePageView builds the global page number from both.
 */
package com.velnotra.megumi.app.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.access.DataAccessManager;
import com.velnotra.event.ItemDelivery;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * アイテムメニュー画面
 */
public class ItemMenuActivity extends MenuBaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding the one-based global page to open, counted across all contents; it
     * defaults to 1 and is clamped to the total page count.
     */
    public static final String EXTRA_OPEN_SHOW_PAGE = "show_page";

    /**
    * アイテムダイアログを即時オープン その1
    *    アイテムを即時ダイアログ表示させる
    */
    public static final String EXTRA_OPEN_OPEN_DIALOG = "open_dialog";

    @IdRes
    private final int fragment_holder = R.id.fragment_item_contents_holder;
    private TextView mTxtPage = null;
    private int mMaxContent = 1;
    private int mShowContent = 0; //　表示中のコンテンツ番号
    private int mAllShowPage = 0; // 全てのモードを加味した実際の表示ページ
    private int mAllMaxPage = 0; // 全てのモードを加味した実際の最大ページ
    private boolean alarmCheckStop = false;
    private List<ItemMenuBase> fragmentList = null;
    private ItemMenuBase mContent = null;
    /**
     * Set by cancelToShowDeliverDialog to hold back showItemDeliveredDialog; changeMenu clears it
     * whenever the shown fragment changes.
     */
    private boolean mWaitItemDeliverDialog = false;
    private static final String TAG = ItemMenuActivity.class.getSimpleName();
    private static boolean DEBUG_FLAG=false;
    private static void log(String func,String message) {
        if ( DEBUG_FLAG ) {
            Log.e( TAG, " # " + func + " :  [ " + message + " ]" );
        }
    }

    /**
     *
     *  画面生成
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated without a parent and attached by mainLayoutViewResize into the
        // frame the base onCreate built, so super.onCreate must run first.
        View view = getLayoutInflater().inflate(R.layout.activity_item_menu, null);

        mainLayoutViewResize(view);

        mbSaveFlag = false;

        alarmCheckStop = false;

        uiInitialize();

        DataAccessManager.register(this);
    }

    public void uiInitialize() {
        // フラグメントとしてアイテムを読み込み
        fragmentList = new ArrayList<ItemMenuBase>();
        fragmentList.add(CostumeMenuFragment.newInstance());
        fragmentList.add(ConsumeItemMenuFragment.newInstance());
        mMaxContent = fragmentList.size(); // コンテンツ数
        mAllMaxPage = 0;
        for (ItemMenuBase fragment: fragmentList){
            // setItemList runs before getMaxPage so the count reflects the loaded items; with
            // costume 3 pages and consumables 2, mAllMaxPage is 5.
            fragment.setItemList();
            mAllMaxPage += fragment.getMaxPage();
        }

        // 一番最初に表示するアイテムを取得
        int arg_show_page = getIntent().getIntExtra(EXTRA_OPEN_SHOW_PAGE, 1); // allShowPage
        // This call also advances mShowContent to the content holding that page, so it must run
        // before mShowContent is read below.
        int showPage = calcAllShowPageToContentShowPage(arg_show_page);

        // 一番最初に表示するアイテムを抽出
        Fragment frame = getFragmentManager().findFragmentById(R.id.fragment_item_contents_holder);
        // The fragment is added when the holder is empty, and replaced when it was restored.
        if (frame == null) {
            mContent = fragmentList.get(mShowContent);

            //　ページがないのでスキップ
            if(mContent.getMaxPage() <= 0) {
                // Takes one step to the next content when the chosen one has no pages; with two
                // contents and index 0, (0 + 2 + 1) % 2 gives 1.
                mShowContent = (mShowContent + mMaxContent + 1) % mMaxContent; // 余りを計算して設定
                mContent = fragmentList.get(mShowContent); // 下で追加する
            }


            log( "onCreate", ".setShowPage(show_page:" + showPage + ")" );
            mContent.setShowPage(showPage);

            /**
            * アイテムダイアログを即時オープン その2
            *    アイテムを即時ダイアログ表示させる
             */
            String openItem = getIntent().getStringExtra(EXTRA_OPEN_OPEN_DIALOG);
            // The item name reaches the fragment in its arguments under the same key; onClick
            // clears these arguments before switching contents.
            if (openItem != null) {
                DbgLog.e( "即時ダイアログ表示用の引数セット");
                Bundle args = new Bundle();
                args.putString(EXTRA_OPEN_OPEN_DIALOG, openItem);
                mContent.setArguments(args);
            }
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_item_contents_holder, mContent, "").commit();

        } else {
            // 再生成時は、復元されたフラグメントを今のアイテム一覧で作り直したものに置き換える
            changeMenu(fragmentList.get(mShowContent));
            // changeMenu has already set mContent to the freshly built fragment, so the page is
            // applied to it rather than to the restored one.
            mContent.setShowPage(showPage);
        }

        //　ページ表示
        mTxtPage = (TextView)findViewById(R.id.text_page);
        updatePageView();


        setVisibleCostumeCaution(mContent);
        // ページボタンを表示する/しない
        if (mAllMaxPage <= 1) {
            findViewById(R.id.btn_page_back).setVisibility(View.GONE);
            findViewById(R.id.btn_page_next).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_page_back).setOnClickListener(this);
            findViewById(R.id.btn_page_next).setOnClickListener(this);
        }
    }

    /**
     * Clamps the page to 1..mAllMaxPage, then subtracts each content's page count while the page
     * exceeds it, moving mShowContent forward from its current value once per skipped content.
     * With counts 3 and 2, a request of 4 leaves 1, so mShowContent becomes 1 and 1 is returned; a
     * request of 9 clamps to 5 and returns 2.
     */
    private int calcAllShowPageToContentShowPage(int showPage) {

        // Math.max runs first, so when mAllMaxPage is 0 the result is 0, not 1.
        int arg_show_page = Math.min(Math.max(showPage, 1), mAllMaxPage);

        int currentShowPage = arg_show_page;
        int currentMaxPage;
        for (ItemMenuBase content: fragmentList){

            currentMaxPage = content.getMaxPage();
            if(currentShowPage <= currentMaxPage){
                break;
            }
            currentShowPage -= currentMaxPage;
            mShowContent ++;
        }

        return currentShowPage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MonthlyEvent.update(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // During a configuration change the activity is destroyed without finishing, so the
        // registration is kept.
        if (isFinishing()){
            DataAccessManager.unregister(this);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_page_back:
            {
                // 戻す
                if (mContent.prevPage()) {
                    mContent.updateItemView();
                } else {
                    ItemMenuBase fragment = prevContent();
                    fragment.setShowPage(fragment.getMaxPage());
                    fragment.setArguments(null); // 即時ダイアログ表示のため引数セットをクリアする
                    changeMenu(fragment);
                    setVisibleCostumeCaution(fragment);
                }
                updatePageView();
                break;
            }
            case R.id.btn_page_next:
            {
                // 次へ
                if (mContent.nextPage()) {
                    mContent.updateItemView();
                } else {
                    ItemMenuBase fragment = nextContent();
                    fragment.setShowPage(1);
                    fragment.setArguments(null); // 即時ダイアログ表示のため引数セットをクリアする
                    changeMenu(fragment);
                    setVisibleCostumeCaution(fragment);
                }
                updatePageView();
                break;
            }
            default:{
                // Other views, including the base class back button, go to
                // MenuBaseActivity.onClick, which acts on their eBTN_TAG tag.
                super.onClick(view); // その他はsuperで処理する
                break;
            }
        }
    }

    /**
     * Steps forward with wraparound until a content has at least one page. count caps the loop at
     * the list size, so if no content has pages it returns the last one visited.
     */
    public ItemMenuBase nextContent() {
        int count = 0;
        ItemMenuBase menu;
        do {
            mShowContent = (mShowContent + mMaxContent + 1) % mMaxContent; // 余りを計算して設定
            menu = fragmentList.get(mShowContent);
            count++;

        }while(count < fragmentList.size() && menu.getMaxPage() <= 0);
        return menu;
    }

    public ItemMenuBase prevContent() {
        int count=0;
        ItemMenuBase menu;
        do {
            // Adding mMaxContent keeps the dividend non-negative, because Java's % keeps the sign
            // of the dividend; from index 0 with two contents, (0 + 2 - 1) % 2 gives 1.
            mShowContent = (mShowContent + mMaxContent - 1) % mMaxContent; // 余りを計算して設定
            menu = fragmentList.get(mShowContent);
            count ++;
        }while(count < fragmentList.size() && menu.getMaxPage() <= 0);
        return menu;
    }

    public void changeMenu(ItemMenuBase menu) {
       mWaitItemDeliverDialog = false ;
        mContent =  menu;
                // 現在のフラグメントを置換
        getFragmentManager().beginTransaction()
                .replace(fragment_holder, mContent,"").commit();
    }

    /**
     * INVISIBLE rather than GONE keeps the caution's space in the layout when another content is
     * shown.
     */
    private void setVisibleCostumeCaution(ItemMenuBase content) {
        TextView caution = (TextView)findViewById(R.id.text_costume_caution);
        if (content instanceof CostumeMenuFragment) {
            caution.setVisibility(View.VISIBLE);
        } else {
            caution.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);
        mContent.onActivityResult(requestCode,resultcode,data);
    }



    /**
     * The global page is the pages of every content before mShowContent plus the local page; page
     * 2 of the consumable content after 3 costume pages shows as 5/5.
     */
    private void updatePageView() {
        int pageCnt = 0;
        for (int i = 0; i <mShowContent; i++) {
            ItemMenuBase menu = fragmentList.get(i);
            pageCnt+=menu.getMaxPage();
        }
        mAllShowPage = mContent.getShowPage() + pageCnt;

        mTxtPage.setText(mAllShowPage + "/" + mAllMaxPage);
    }

    /**
     * ダイアログを抑制して、戻った時にダイアログ表示させる
     */
    public  void cancelToShowDeliverDialog(){
        mWaitItemDeliverDialog  = true;
    }

    /**
     * アイテム付与ダイアログを表示
     */
     public void showItemDeliveredDialog() {
         // Nothing is shown while a hold from cancelToShowDeliverDialog is in effect, or when
         // buildMessage returns no text.
         if(!mWaitItemDeliverDialog) {
             String msg = ItemDelivery.buildMessage(false, true);
             if ( !msg.isEmpty () ) {
                 AlertDialogFragment f = AlertDialogFragment.newInstance();
                 f.setIcon( DialogFragmentBase.Icon.Sakura );
                 f.setMessage(msg);
                 f.setPositiveButton(R.string.message_ok, null);
                 f.show(getFragmentManager(), "ItemDeliveredDialog");
             }
         }
    }
}
