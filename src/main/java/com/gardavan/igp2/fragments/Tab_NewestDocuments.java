/*
 * Loads a slider of promotional images and a paged list of documents from the server into a tab,
 * showing loading, no-network and no-data panels as requests succeed or fail. onCreateView waits
 * 200 ms, binds the views, then starts InitiliazeSlider. Its background thread fetches the slides
 * and, on success or failure, hands over to InitializeList on the main thread. InitializeList
 * fetches one page on its own thread and posts the parsed cells back. On the first page it also
 * attaches an endless-scroll listener that raises pageNumber and calls it again. The shared flag
 * G.result and a 15-second timer decide whether the no-data panel appears when no answer arrives.
 */
package com.gardavan.igp2.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.gardavan.igp2.CustomDialog;
import com.gardavan.igp2.DescAnimation;
import com.gardavan.igp2.EndlessRecyclerOnScrollListener;
import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.gardavan.igp2.adapters.RVAdapter_details;
import com.gardavan.igp2.helper.Cell_RV_Details;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_NewestDocuments extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    SliderLayout sliderLayout;
    RelativeLayout loadingLayout, noNetworkLayout, noDataLayout;
    LinearLayoutManager layoutManager;
    FrameLayout mainFrame;
    CustomDialog customDialog = new CustomDialog();
    private RVAdapter_details recyclerViewAdapter;
    int counter = 0;
    /**
     * Both handlers are built when the fragment is constructed, so they post to that thread's
     * looper. showError_no_data and showError_no_network use mainHandler so they can be called
     * from the timer or from other threads.
     */
    Handler mainHandler = new Handler();
    Handler delayHandler = new Handler();
    /**
     * Static, so every instance of this fragment and the adapter built in InitializeLayout share
     * one list. onCreateView clears it before the first load, and each page-1 result clears it
     * again before adding.
     */
    public static List<Cell_RV_Details> productsList=new ArrayList<>();
    /**
     * The page sent as &page= to both requests; the scroll listener raises it by one for each
     * extra page, and onCreateView puts it back to 1.
     */
    int pageNumber = 1;

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_NAME = "title";
    private static final String TAG_DATE = "date";
    private static final String TAG_DESC = "desc";
    private static final String TAG_VOLUME_PDF = "sizePDF";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_PAGE_COUNT = "pageCount";
    private static final String TAG_PDF_NAME = "pdfName";
    private static final String TAG_ID = "id";
    private static final String TAG_CAT = "cat";
    private static final String TAG_PRICE_TYPE = "type";
    /**
     * Key of the array of document objects in the contents answer; the list loop reads each cell's
     * fields with the other keys above.
     */
    private static final String TAG_DOCUMENT = "groups";
    /**
     * Binds the views from the inflated layout and must run before anything else here touches
     * them. It shows the loading panel and hands productsList itself to the adapter, so later
     * changes to the list only need a notify call to appear.
     */
    private void InitializeLayout()
    {
        noDataLayout=rootView.findViewById(R.id.retrybtn_nodata);
        noNetworkLayout=rootView.findViewById(R.id.retrybtn_noNetwork);
        mainFrame =rootView.findViewById(R.id.frmMain);
        loadingLayout=rootView.findViewById(R.id.loading);
        loadingLayout.setVisibility(View.VISIBLE);
        sliderLayout =rootView.findViewById(R.id.slider);
        recyclerView=rootView.findViewById(R.id.rv_firstpage);
        layoutManager = new LinearLayoutManager(G.context.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerViewAdapter = new RVAdapter_details(productsList);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
    }



    /**
     * Fetches the page numbered pageNumber and appends it to productsList. Only page 1 resets
     * G.result and shows the loading panel; later pages leave it hidden. The Handler created below
     * binds to the calling thread's looper, so results come back to the main thread that makes
     * these calls (slider posts, retry clicks, the scroll listener).
     */
    private void InitializeList()
    {
        noNetworkLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        if(pageNumber==1) {
            G.result = false;
            loadingLayout.setVisibility(View.VISIBLE);
        }



        // show the no-data error if the server has not answered within 15 seconds
        Handler server_timer = new Handler();
        Runnable server_runnable = new Runnable() {
            public void run() {
                if (G.result == false) {
                    showError_no_data();
                }
            }
        };
        // The timer is never cancelled; when it fires it only checks G.result, so a load that has
        // already set the flag is left alone. On later pages G.result keeps the true value set by
        // page 1, so the timer does nothing for them.
        server_timer.postDelayed(server_runnable, 15000);

        final Handler handler = new Handler();
        Thread backgroundThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // Reuses the parser that InitiliazeSlider creates, so this must run after that
                    // method has set G.jsonSlide. Both of its paths call this method only after
                    // that point.
                    // The answer is kept in this thread's own variables, so two loads at once do not
                    // read each other's.
                    JSONObject contentsJson = G.jsonSlide.getJSONFromUrl(G.SERVER +"getContents.php?code="+G.md5(G.android_id+"YOUR_API_SALT")+"&nvr="+"yes"+"&device="+G.android_id+"&page=" + pageNumber + "&permission=" + "1" + "&category=" + "30"+"&query="+ "" +"&os="+"android"+"&version="+"37"+"&market="+"playstore"+"&deviceID="+G.getDeviceId_2());
                    // A null answer skips everything, so the loading panel stays up until, on page
                    // 1, the 15-second timer replaces it with the no-data panel.
                    if (contentsJson != null) {
                        // If the response object or the groups array is absent, getJSONObject or
                        // getJSONArray throws and the catch path runs instead.
                        final JSONObject response = contentsJson.getJSONObject("response");
                        JSONArray contents = contentsJson.getJSONArray(TAG_DOCUMENT);
                        // Cells are built into a local list off the main thread and handed to
                        // productsList only on the main thread, so the adapter never sees a
                        // half-filled list.
                        final List<Cell_RV_Details> cells = new ArrayList<>();
                        for (int pr = 0; pr < contents.length(); pr++) {
                            JSONObject d = contents.getJSONObject(pr);

                            // getString throws when a key is missing. That aborts the rest of the
                            // page, which then adds nothing to productsList.
                            Cell_RV_Details cell_rv_details = new Cell_RV_Details();

                            cell_rv_details.setId(d.getString(TAG_ID));
                            cell_rv_details.setTitle(d.getString(TAG_NAME));
                            cell_rv_details.setImage(d.getString(TAG_IMAGE));
                            cell_rv_details.setFile_name(d.getString(TAG_PDF_NAME));
                            cell_rv_details.setCat(d.getString(TAG_CAT));
                            cell_rv_details.setPrice_type(d.getString(TAG_PRICE_TYPE));
                            // This field and the type below are fixed rather than read from the
                            // answer.
                            cell_rv_details.setIsStudyOffline("0");

                            cell_rv_details.setDate(d.getString(TAG_DATE));
                            cell_rv_details.setDesc(d.getString(TAG_DESC));
                            cell_rv_details.setSize(d.getString(TAG_VOLUME_PDF));
                            cell_rv_details.setType("1");

                            cells.add(cell_rv_details);

                        }

                        // Posted 1.5 s after the list update below, and reads its fields only
                        // then. A missing key throws inside this runnable and is caught, so the
                        // dialog is skipped but the list still shows.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (response.getBoolean("showDialog")){
                                        customDialog.dialog_Show(G.currentActivity,  response.getString("message"),response.getString("positiveBtn"), response.getString("negativeBtn"),
                                                response.getString("positiveBtnUrl"),response.getString("dialogImage"),response.getBoolean("canDismiss"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },1500);

                        // pageNumber is read when this runnable runs on the main thread, not when
                        // the request was sent.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // a first page replaces what an earlier attempt left
                                if (pageNumber == 1)
                                    productsList.clear();
                                productsList.addAll(cells);
                                loadingLayout.setVisibility(View.GONE);

                                // Marks the load as answered so the pending 15-second timer leaves
                                // the panels alone.
                                G.result = true;
                                recyclerViewAdapter.notifyDataSetChanged();

                                if (pageNumber==1){
                                    // Attached only after a successful first page, and replaced by
                                    // each later page-1 success. onLoadMore ignores the listener's
                                    // own page count and advances pageNumber instead. Example:
                                    // page 1 is shown, scrolling reaches the end, pageNumber
                                    // becomes 2, and the page=2 answer is appended without
                                    // clearing.
                                    recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            pageNumber++;
                                            InitializeList();
                                        }
                                    });
                                }

                            }
                        });

                    }//end of if//
                }catch(final Exception ex){
                    // Only a first-page failure shows the no-data panel and removes the scroll
                    // listener. A failure on a later page changes nothing on screen and leaves
                    // pageNumber at its raised value.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(pageNumber==1) {
                                showError_no_data();
                                recyclerView.setOnScrollListener(null);
                            }

                        }
                    });
                    ex.printStackTrace();
                }

            }//end of run()//

        });//end of inner thread//
        backgroundThread.start();//start inner Thread//

    }





    /**
     * Fetches the slide list and builds one slider item per slide. Both its success and failure
     * paths end by calling InitializeList on the main thread. It also creates the parser in
     * G.jsonSlide that InitializeList reuses.
     */
    private void InitiliazeSlider() {
        // Hidden until slides are added, so a failed fetch leaves no empty slider on screen.
        sliderLayout.setVisibility(View.GONE);

        // Both maps are keyed by the full image URL, so two slides with the same image collapse
        // into one, with the later title and link kept. HashMap iteration order also means slides
        // may not appear in server order.
        final HashMap<String,String> Hash_file_maps = new HashMap<String, String>();
        final HashMap<String,String> Hash_url_maps = new HashMap<String, String>();

                final Handler handler = new Handler();
                Thread backgroundThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {


                            G.jsonSlide = new JSONParser();
                            // Same endpoint as the list request but with category 1, and without
                            // the nvr parameter; pageNumber is 1 here because onCreateView resets
                            // it just before.
                            G.SlidesJson = G.jsonSlide.getJSONFromUrl(G.SERVER +"getContents.php?code="+G.md5(G.android_id+"YOUR_API_SALT")+"&device="+G.android_id+"&page=" + pageNumber + "&permission=" + "1" + "&category=" + "1"+"&query="+ "" +"&os="+"android"+"&version="+"37"+"&market="+"playstore"+"&deviceID="+G.getDeviceId_2());
                            G.dataSlide = G.SlidesJson.getJSONArray("slides");

                            for(int i = 0; i < G.dataSlide.length(); i++){
                                JSONObject c = G.dataSlide.getJSONObject(i);

                                // getInt and getString throw if a key is absent or of the wrong
                                // type, which abandons all slides and takes the catch path.
                                int id = c.getInt("ID");
                                String title = c.getString("title");
                                String path = c.getString("image");
                                String url = c.getString("url");

                                Hash_file_maps.put(G.IMAGE_PATH_Slider + path, title);
                                Hash_url_maps.put(G.IMAGE_PATH_Slider + path,url);

                            }
                            // Set on this background thread; InitializeList resets it to false for
                            // page 1 right after, so it does not disarm the list timeout.
                            G.result = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for(final String name : Hash_file_maps.keySet()){
                                        TextSliderView textSliderView = new TextSliderView(G.context);
                                        textSliderView
                                                .description(Hash_file_maps.get(name))
                                                .image(name)
                                                .setScaleType(BaseSliderView.ScaleType.Fit);

                                        textSliderView.bundle(new Bundle());
                                        textSliderView.getBundle().putString("extra", name);

                                        // Each click opens the slide's link through an ACTION_VIEW
                                        // intent. A missing link or no app able to open it throws
                                        // and is caught, so the click then does nothing.
                                        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                            @Override
                                            public void onSliderClick(BaseSliderView slider) {
                                                try {
                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                    i.setData(Uri.parse((String) Hash_url_maps.get(name)));
                                                    getActivity().startActivity(i);
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }



                                            }
                                        });

                                        sliderLayout.addSlider(textSliderView);

                                    }

                                    sliderLayout.setPresetTransformer(SliderLayout.Transformer.Stack);
                                    sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                    sliderLayout.setCustomAnimation(new DescAnimation());
                                    sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                                    sliderLayout.setDuration(9500);
                                    sliderLayout.setVisibility(View.VISIBLE);
                                    recyclerViewAdapter.notifyDataSetChanged();

                                    InitializeList();
                                }//end of run()//
                            });//end of handler//
                        }//end of try//
                        catch(final Exception ex){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On any slide error the slider stays hidden and the list
                                    // still loads.
                                    sliderLayout.setVisibility(View.GONE);
                                    InitializeList();
                                }
                            });//end of handler//
                            ex.printStackTrace();
                        }
                    }//end of run()//
                });//end of inner thread//
        backgroundThread.start();//start inner Thread//
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // tab2 must contain every id InitializeLayout looks up.
        rootView = inflater.inflate(R.layout.tab2,container,false);

        // Setup runs 200 ms after the view is returned; until then the view fields and the adapter
        // are still unset.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InitializeLayout();

                if (!G.isInternetAvailable()) {
                    showError_no_network();
                }else {
                    try {
                        // The list and page are reset only on this path; with no network the
                        // static list keeps whatever an earlier instance left in it.
                        productsList.clear();
                        pageNumber = 1;
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    InitiliazeSlider();
                }
            }
        },200);
        return rootView;

    }



    @Override
    public void onResume() {


        super.onResume();

    }

    @Override
    public void onStart() {
        // Runs on each start of the fragment, not just the first, so the network check repeats
        // every time.
        super.onStart();

        if (!G.isInternetAvailable()) {
           showError_no_network();
        }



        try {
            // When G.cellPosition holds a row index other than -1, only that row is redrawn, and
            // the index is reset to -1 so it is refreshed once. The catch also covers the first
            // start, before the delayed setup has created the adapter.
            if (G.cellPosition != -1) {
                recyclerViewAdapter.notifyItemChanged(G.cellPosition);
                G.cellPosition = -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the no-data panel. Its click shows the loading panel and retries the current
     * pageNumber, or switches to the no-network panel when offline.
     */
    public void showError_no_data() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    loadingLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            if (! G.isInternetAvailable()) {
                                showError_no_network();
                            }else{

                                InitializeList();
                            }
                        }
                    });

                    // Checked after the no-data panel is set up, so when offline the network panel
                    // replaces it.
                    if (!G.isInternetAvailable())
                    {
                        noNetworkLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }

                }catch(Exception ex){
                    ex.printStackTrace();

                }

            }//end of run()//
        });//end of outer handler//

    }//end of function


    /**
     * Shows the no-network panel without hiding the no-data panel. A click retries InitializeList
     * if the connection is back, or posts this panel again.
     */
    public void showError_no_network(){

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (! G.isInternetAvailable()) {
                                showError_no_network();
                            }else{
                                InitializeList();
                            }
                        }
                    });

                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

    }//end of function


}
