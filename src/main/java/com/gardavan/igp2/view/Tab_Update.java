/*
 * Lists the documents that are on disk but have a newer version, and updates them one at a time or
 * as a queue. getListUpadate, fed by the owning Package_Activity, flags each such item with
 * isUpdate and installs a row listener that calls updateFile for the tapped item. This tab keeps
 * no batch state of its own. The rows check only the activity's downloading flag, and the
 * update-all button checks no download flag at all.
 */
package com.gardavan.igp2.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.gardavan.igp2.G;
import com.gardavan.igp2.CustomView.MyTextView;
import com.gardavan.igp2.R;
import com.gardavan.igp2.activities.LoginActivity;
import com.gardavan.igp2.activities.Package_Activity;
import com.gardavan.igp2.adapters.AdapterListPackage;
import com.gardavan.igp2.retrofit.model.M_Group;

import java.util.ArrayList;
import java.util.List;

public class Tab_Update extends FrameLayout {

    RecyclerView updateList;
    /**
     * getListUpadate clears and refills this list, and the adapter was constructed with this same
     * list.
     */
    ArrayList<M_Group> updates = new ArrayList<>();
    AdapterListPackage adapter = new AdapterListPackage(R.layout.item_package ,updates);
    public Package_Activity mPackageActivity ;
    CardView allUpdateButton ;
    LinearLayout loadingLayout ;
    CircularProgressView loadingView ;
    MyTextView loadingText,notFoundText;

    public Tab_Update(Context context, AttributeSet attrs) {
        super(context, attrs); }

    /**
     * Returns true only when the "login" preference is stored as true.
     */
    private boolean checkLogin(){
        boolean isLogin = false ;
        if (G.prefs.getBoolean("login",false)){
            isLogin = true ;
        }
        return isLogin;
    }
    private void initView(){
        notFoundText = findViewById(R.id.txt_notfound);
        loadingText = findViewById(R.id.txt_loading);
        loadingView = findViewById(R.id.loading);
        loadingLayout = findViewById(R.id.layout_loading);
        updateList = findViewById(R.id.list_Update);
        allUpdateButton = findViewById(R.id.btn_allUpdate);

        updateList.setLayoutManager(new LinearLayoutManager(G.context));
        updateList.setAdapter(adapter);

        // The update-all button queues UPDATEDOCUMENT items only for a logged-in user with a
        // non-null activity, a working connection and a loaded, non-empty list. Any other failure
        // on the logged-in path does nothing and shows no toast. The button never repaints itself.
        allUpdateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkLogin()){
                    if (mPackageActivity != null && G.isInternetAvailable() && loadingLayout.getVisibility()==GONE){
                        mPackageActivity.getListQueue(mPackageActivity.UPDATEDOCUMENT);
                    }
                }
                else {
                    Intent intent = new Intent(mPackageActivity, LoginActivity.class);
                    mPackageActivity.startActivity(intent);
                    // The activity is finished only when it holds no packageIntent; otherwise it
                    // stays beneath the login screen.
                    if(mPackageActivity.packageIntent == null){
                        mPackageActivity.finish();
                    }
                }
            }
        });
    }
    /**
     * Type 1 hides the loading layout. Type 2 shows it with only the not-found text. Any other
     * value does nothing.
     */
    private void setLoading(int type){
        if (type==1){ // hide loading layout
            loadingLayout.setVisibility(GONE);
        }else if (type==2){ // show loading layout
            loadingLayout.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            loadingText.setVisibility(GONE);
            notFoundText.setVisibility(VISIBLE);
        }
    }
    /**
     * Keeps the items whose file exists and for which checkUpdate reports a newer version, setting
     * isUpdate on each. For example, from A (missing), B (with an update) and C (current), only B
     * is kept. Items that are left out keep whatever flags they already had.
     */
    public void getListUpadate(List<M_Group> arr_LastD) {

        setLoading(1);

        if (updates.size()>0){
            updates.clear();
        }
        for (M_Group item:arr_LastD) {
            if (mPackageActivity.listManager.checkFile(item.pdfName)){
                if (mPackageActivity.listManager.checkUpdate(item.id,item.pdfName)){
                    item.isUpdate=true;
                    updates.add(item);
                }
            }
        }

        // An empty result returns before the listener is replaced, so the adapter keeps any
        // listener set by an earlier load.
        if (updates.size() == 0){
            setLoading(2);
            adapter.notifyDataSetChanged();
            return;
        }
        adapter.notifyDataSetChanged();
        // Replaced on each non-empty load. A row is refused while any file is downloading; there
        // is no separate batch check here.
        adapter.onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                M_Group item = (M_Group) view.getTag();
                // message stays the error text unless there is no connection, so each refusal ends
                // in a single toast.
                String message = "خطا!";
                if (G.isInternetAvailable()){
                    if (!checkLogin()){
                        Intent intent = new Intent(mPackageActivity, LoginActivity.class);
                        mPackageActivity.startActivity(intent);
                        if(mPackageActivity.packageIntent == null){
                            mPackageActivity.finish();
                        }
                        return;
                    }
                    if (!mPackageActivity.downloading){
                        mPackageActivity.downloading = true;
                        mPackageActivity.listManager.updateFile(item, mPackageActivity.UPDATEDOCUMENT);
                        mPackageActivity.percentDownload(item.title,item.pdfName);
                        return;
                    }
                }
                else {
                    message = "اتصال اینترنت را بررسی کینید";
                }
                G.Toast(message);
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }
}
