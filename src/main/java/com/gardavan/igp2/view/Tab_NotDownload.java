/*
 * Lists only the documents of a package whose PDF is not on disk, with a button that downloads
 * them all as one batch and turns into a stop button while the batch runs. getListNotDownload
 * filters the list the owning Package_Activity passes in and installs a row listener that
 * downloads the tapped file. The button and the rows share the activity's downloading flag and
 * this tab's downloadState, so neither starts while the other is busy. mPackageActivity must be
 * assigned before any load or tap.
 */
package com.gardavan.igp2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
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
import com.gardavan.igp2.adapters.AdapterListPackage;
import com.gardavan.igp2.retrofit.model.M_Group;

import java.util.ArrayList;
import java.util.List;

public class Tab_NotDownload extends FrameLayout {

    RecyclerView packageList ;
    public Package_Activity mPackageActivity ;
    /**
     * getListNotDownload refills this list in place, and the adapter was constructed with this
     * same list.
     */
    public ArrayList<M_Group> m_packageArrayList = new ArrayList<>();
    AdapterListPackage adapter = new AdapterListPackage(R.layout.item_package ,m_packageArrayList);
    CardView allDownloadButton ;
    ImageView downloadIcon ;
    LinearLayout loadingLayout ;
    CircularProgressView loadingView ;
    MyTextView loadingText,notFoundText;
    public MyTextView txt_downloaded;
    MyTextView downloadButtonText ;
    /**
     * 1 means idle and 0 means a batch is running. stateBtnDownload keeps it in step with the
     * button it paints.
     */
    int downloadState = 1 ;

    Handler handler = new Handler();
    public Tab_NotDownload(Context context, AttributeSet attrs) {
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
        txt_downloaded = findViewById(R.id.txt_downloaded);
        packageList = findViewById(R.id.list_package);
        allDownloadButton = findViewById(R.id.btn_allDownload);
        downloadIcon = findViewById(R.id.img_download);
        downloadButtonText = findViewById(R.id.txt_btn_alldownload);


        packageList.setLayoutManager(new LinearLayoutManager(G.context));
        packageList.setAdapter(adapter);

        // Works like the Tab_AllDocument button. In state 0 a tap stops the batch. Otherwise a
        // logged-in user with a loaded, non-empty list starts a NOTDOWNLOADED batch, and the
        // button turns into a stop button.
        allDownloadButton.setOnClickListener(new OnClickListener() {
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
                        // loadingLayout stays visible with the not-found text after an empty load,
                        // which keeps the batch from starting.
                        if (G.isInternetAvailable() && loadingLayout.getVisibility()==GONE){
                            mPackageActivity.getListQueue(mPackageActivity.NOTDOWNLOADED);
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
                    if(mPackageActivity.packageIntent == null){
                        mPackageActivity.finish();
                    }
                    return;
                }

                // Every failed precondition on the logged-in path falls through to this toast.
                G.Toast("خطا!");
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
     * Keeps only the items whose file is missing. For example, from A (missing), B (with an
     * update) and C (current), only A is listed. Item flags are not touched here. The list is
     * cleared on every call, so an empty input leaves an empty list and shows the not-found
     * message.
     */
    public void getListNotDownload(List<M_Group> list) {
        setLoading(1);
        m_packageArrayList.clear();
        for (M_Group item : list) {
            if (!mPackageActivity.listManager.checkFile(item.pdfName)) {
                m_packageArrayList.add(item);
            }
        }
        if (m_packageArrayList.size() == 0){
           setLoading(2);
        }
        adapter.notifyDataSetChanged();
        adapter.onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                M_Group item = (M_Group) view.getTag();

                // message starts as the error text and is replaced only when there is no
                // connection, so each failure ends in exactly one toast.
                String message = "خطا!" ;

                if (G.isInternetAvailable()){
                    if (!checkLogin()){
                        Intent intent = new Intent(mPackageActivity, LoginActivity.class);
                        mPackageActivity.startActivity(intent);
                        if(mPackageActivity.packageIntent == null){
                            mPackageActivity.finish();
                        }
                        return;
                    }
                    // A single download is refused while any file is downloading or a batch from
                    // this tab is active. It always targets G.PDF_PATH plus pdfName, tagged with
                    // NOTDOWNLOADED.
                    if (!mPackageActivity.downloading && downloadState == 1){
                        Log.i("M_group--->",item.pdfName);
                        // downloading is raised before the transfer starts, and cancelBroadcast is
                        // cleared afterwards, as in the batch path.
                        mPackageActivity.downloading = true;
                        mPackageActivity.listManager.downloadFile(G.PDF_PATH+item.pdfName,item.title,item.desc, item,mPackageActivity.NOTDOWNLOADED);
                        mPackageActivity.percentDownload(item.title,item.pdfName);
                        mPackageActivity.cancelBroadcast = false;
                        return;
                    }
                }
                else {
                    message = "اتصال اینترنت را بررسی کنید";
                }
                G.Toast(message);
            }
        };
    }

    /**
     * Views exist only after inflation, so initView runs here rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();

    }

    /**
     * Stores the state and repaints the button. State 0 shows a red stop button with the icon
     * hidden; state 1 shows a white download button and re-enables the card. State 1 leaves
     * txt_downloaded as it is, and any other value changes only downloadState.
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
                allDownloadButton.setCardBackgroundColor(Color.parseColor("#ffffff"));
                downloadButtonText.setText(R.string.allDownloadDocument);
                downloadButtonText.setTextColor(Color.parseColor("#000000"));
                break;
        }
    }

}
