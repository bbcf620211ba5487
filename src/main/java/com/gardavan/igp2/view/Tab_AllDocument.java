/*
 * Shows every document of a package in a list, with a download-all button that turns into a stop
 * button while a batch runs. The owning Package_Activity assigns mPackageActivity and then calls
 * getListDocument. That call checks each M_Group against the files on disk, refills the adapter
 * and installs a row listener that updates, opens or downloads the tapped item. The row listener
 * and the button both read the activity's downloading flag and this tab's downloadState, so a
 * single-file action and a batch are never started together from this tab. Views are looked up in
 * onFinishInflate, so nothing here works before inflation.
 */
package com.gardavan.igp2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.gardavan.igp2.G;
import com.gardavan.igp2.CustomView.MyTextView;
import com.gardavan.igp2.R;
import com.gardavan.igp2.activities.LoginActivity;
import com.gardavan.igp2.activities.Package_Activity;
import com.gardavan.igp2.activities.ReadmoreActivityx;
import com.gardavan.igp2.adapters.AdapterListPackage;
import com.gardavan.igp2.retrofit.model.M_Group;

import java.util.ArrayList;
import java.util.List;

public class Tab_AllDocument extends FrameLayout {

    /**
     * The owner must set this before getListDocument runs or any button is tapped. Every click
     * path and every file check goes through it.
     */
    public Package_Activity mPackageActivity;
    ImageView downloadIcon;
    public MyTextView txt_downloaded;
    MyTextView downloadButtonText ;
    RecyclerView documentList ;
    CardView allDownloadButton ;
    LinearLayout loadingLayout ;
    CircularProgressView loadingView ;
    MyTextView loadingText,notFoundText;

    /**
     * getListDocument clears and refills this list in place. The adapter was constructed with this
     * same list, and notifyDataSetChanged makes it redraw.
     */
    ArrayList<M_Group> groups = new ArrayList<>();
    AdapterListPackage adapter = new AdapterListPackage(R.layout.item_package ,groups);
    /**
     * 1 means idle, with the download-all button shown. 0 means a batch started from this tab is
     * running and the button shows stop. stateBtnDownload sets it with the button it paints.
     */
    int downloadState = 1 ;

    public Tab_AllDocument(Context context, AttributeSet attrs) {
        super(context, attrs); }

    /**
     * Reads the "login" preference, which defaults to false when it was never written.
     */
    private boolean checkLogin(){
        boolean isLogin = false ;
        if (G.prefs.getBoolean("login",false)){
            isLogin = true ;
        }
        return isLogin;
    }
    private void initView(){
        txt_downloaded = findViewById(R.id.txt_downloaded);
        notFoundText = findViewById(R.id.txt_notfound);
        loadingText = findViewById(R.id.txt_loading);
        loadingView = findViewById(R.id.loading);
        loadingLayout = findViewById(R.id.layout_loading);
        documentList = findViewById(R.id.listAllDocument);
        allDownloadButton = findViewById(R.id.btn_allDownloadAndUpdate);
        downloadIcon = findViewById(R.id.img_download_alldocument);
        downloadButtonText = findViewById(R.id.txt_btn_alldownload);

        documentList.setLayoutManager(new LinearLayoutManager(G.context));
        documentList.setAdapter(adapter);

        // A tap while downloadState is 0 stops the batch through the activity. Otherwise the tap
        // tries to start a batch of every document, and a logged-out user is sent to LoginActivity
        // instead.
        allDownloadButton.setOnClickListener(new OnClickListener() {
            // stop - down
            @Override
            public void onClick(View view) {

                if (downloadState==0){  // STOP ALL DOWNLOAD
                    mPackageActivity.stopDownload();
                    stateBtnDownload(1);
                    downloadState = 1 ;
                    return;
                }
                // DOWNLOAD ALL

                if (checkLogin()){
                    if (mPackageActivity != null && !mPackageActivity.downloading){
                        // getListDocument hides loadingLayout, then shows it again with the
                        // not-found text when the list comes out empty. So a batch can start only
                        // after a non-empty load.
                        if (G.isInternetAvailable() && loadingLayout.getVisibility()==GONE){
                            // The activity builds the queue for ALLDOCUMENT. The button is then
                            // switched to its stop state, and cancelBroadcast is cleared, just as
                            // in the single-file download path.
                            mPackageActivity.getListQueue(mPackageActivity.ALLDOCUMENT);
                            downloadState = 0 ;
                            stateBtnDownload(0);
                            mPackageActivity.cancelBroadcast = false;
                            return;
                        }
                    }
                }
                else {
                    Intent intent = new Intent(mPackageActivity, LoginActivity.class);
                    mPackageActivity.startActivity(intent);
                    // The activity is finished only when it holds no packageIntent; otherwise it
                    // stays open beneath the login screen.
                    if(mPackageActivity.packageIntent == null){
                        mPackageActivity.finish();
                    }
                    return;
                }

                // This is reached when the activity is null, a file is already downloading, there
                // is no connection, or the list is not loaded. All of these cases show the same
                // error toast.
                G.Toast("خطا!");
            }
        });
    }
    /**
     * Opens the reader for an item that is already on disk. isPackage is set on the activity
     * first. The extras go in a Bundle stored under the "Bundle" key, with keyFile 1, typeFile "1"
     * and position 0 fixed for every item, and FLAG_ACTIVITY_NEW_TASK is set on the intent.
     */
    private void intentTo( M_Group item){
        mPackageActivity.isPackage = true;
        Intent intent = new Intent(mPackageActivity,ReadmoreActivityx.class);
        Bundle bundle = new Bundle();
        bundle.putString("ID",item.id);
        bundle.putInt("keyFile", 1 );
        bundle.putString("title", item.title);
        bundle.putString("image", item.image);
        bundle.putString("url", item.url);
        bundle.putString("fileName", item.pdfName);
        bundle.putString("cat", item.cat);
        bundle.putString("priceType", item.type);
        bundle.putString("date", item.date);
        bundle.putString("typeFile", "1");
        bundle.putString("desc", item.desc);
        bundle.putString("sizePDF", item.sizePDF);
        bundle.putString("packageName", item.packageName);
        bundle.putInt("position", 0);


        intent.putExtra("Bundle",bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mPackageActivity.startActivity(intent);
    }
    /**
     * Type 1 hides the loading layout. Type 2 shows it with only the not-found text, hiding the
     * spinner and the loading text. Any other value changes nothing.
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
     * Rebuilds the list from arr_item. A missing file clears both flags, a file on disk with a
     * newer version sets isUpdate, and a current file on disk sets downloaded; the item is kept in
     * all three cases. Example: A is missing, B is on disk with an update and C is on disk and
     * current, giving three rows: A has both flags false, B has isUpdate true and C has downloaded
     * true. The update branch leaves downloaded as the item already had it.
     */
    public void getListDocument(List<M_Group> arr_item) {
        setLoading(1);
        if (groups.size()>0){
            groups.clear();
        }
        for (M_Group item:arr_item) {

            if (!mPackageActivity.listManager.checkFile(item.pdfName)) {
                item.downloaded = false;
                item.isUpdate = false;
            }
            else if (mPackageActivity.listManager.checkFile(item.pdfName) && mPackageActivity.listManager.checkUpdate(item.id, item.pdfName)) {
                item.isUpdate = true;
            }
            else if (mPackageActivity.listManager.checkFile(item.pdfName)){
                item.downloaded = true;
            }
            else {
                continue;
            }
            groups.add(item);
        }
        // An empty result leaves the not-found message showing, which also blocks the download-all
        // button.
        if (groups.size() == 0){
            setLoading(2);
        }
        adapter.notifyDataSetChanged();
        // The listener is replaced on every load. The cast below relies on each row view carrying
        // its M_Group as its tag.
        adapter.onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                M_Group item = (M_Group) view.getTag();

                if (G.isInternetAvailable()){
                    if (!checkLogin()){
                        Intent intent = new Intent(mPackageActivity, LoginActivity.class);
                        mPackageActivity.startActivity(intent);
                        if(mPackageActivity.packageIntent == null){
                            mPackageActivity.finish();
                        }
                        return;
                    }
                    // A single-file action runs only when no file is downloading and no batch from
                    // this tab is active. isUpdate is checked before downloaded, so an item with
                    // both flags set goes to updateFile and not to the reader.
                    if (!mPackageActivity.downloading && downloadState == 1){
                        if (item.isUpdate){
                            // downloading is raised before the transfer starts, so a second tap is
                            // refused. percentDownload then receives the title and the file name.
                            mPackageActivity.downloading = true;
                            mPackageActivity.listManager.updateFile(item,mPackageActivity.UPDATEDOCUMENT);
                            mPackageActivity.percentDownload(item.title,item.pdfName);
                            return;
                        }
                        if (item.downloaded){
                            intentTo(item);
                            return;
                        }
                        mPackageActivity.downloading = true;
                        // The target path is G.PDF_PATH joined with pdfName, and the download is
                        // tagged with ALLDOCUMENT.
                        mPackageActivity.listManager.downloadFile(G.PDF_PATH+item.pdfName,
                         item.title,item.desc,item, mPackageActivity.ALLDOCUMENT);
                        mPackageActivity.percentDownload(item.title,item.pdfName);
                        mPackageActivity.cancelBroadcast = false;
                        return;
                    }
                    G.Toast("خطا!");
                }
                else {
                    G.Toast("اتصال اینترنت را بررسی کنید");
                }
            }
        };
    }

    /**
     * Child views exist only once inflation has finished, so lookups and listeners are set up here
     * rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }


    /**
     * State 0 paints a red stop button and state 1 a white download button; any other value does
     * nothing. Only state 1 re-enables the card and hides txt_downloaded. downloadState takes the
     * state given.
     */
    @SuppressLint("ResourceAsColor")
    public void stateBtnDownload(int state){
        downloadState = state;

        switch (state){
            case 0: // show btn stop
                downloadIcon.setVisibility(GONE);
                allDownloadButton.setCardBackgroundColor(Color.parseColor("#e91415"));
                downloadButtonText.setText(R.string.txtstop);
                downloadButtonText.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 1: // show btn download
                allDownloadButton.setEnabled(true);
                downloadIcon.setVisibility(VISIBLE);
                txt_downloaded.setVisibility(GONE);
                allDownloadButton.setCardBackgroundColor(Color.parseColor("#ffffff"));
                downloadButtonText.setText(R.string.allDownloadDocument);
                downloadButtonText.setTextColor(Color.parseColor("#000000"));
                break;
        }
    }
}
