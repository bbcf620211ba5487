/*
 * Loads a paged list of items related to the ID passed in the intent and shows them in a
 * RecyclerView through RVAdapter_details. InitializeList fetches one page on a worker thread,
 * turns each entry of the "groups" array into a Cell_RV_Details, and posts the batch to the UI
 * thread, where page 1 replaces the list and later pages are appended. An endless-scroll listener
 * set up after the first page increments page and calls InitializeList again. A 15-second timer
 * and the shared G.result flag show the no-data view when no reply arrives, and the retry views
 * call InitializeList again.
 */
package com.gardavan.igp2.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavan.igp2.EndlessRecyclerOnScrollListener;
import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.gardavan.igp2.adapters.RVAdapter_details;
import com.gardavan.igp2.helper.Cell_RV_Details;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RelatedActivity extends AppCompatActivity {
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PDF_NAME = "pdfName";
	private static final String TAG_ID = "id";
	private static final String TAG_CAT = "cat";
	private static final String TAG_DATE = "date";
	private static final String TAG_DESC = "desc";
	private static final String TAG_IMAGE = "image";
	private static final String TAG_NAME = "title";
	private static final String TAG_PAGE_COUNT = "pageCount";
	private static final String TAG_PRICE_TYPE = "type";
	private static final String TAG_VOLUME_PDF = "sizePDF";
	private static final String TAG_URL = "url";
	private static final String TAG_DOCUMENT = "groups";
	TextView resultText;
	private JSONObject currentProduct;
	private RVAdapter_details rv_Adapter;
	Handler timeoutHandler;
	private RelativeLayout nodata;
	private RelativeLayout loading;
	private RelativeLayout error;
	private RecyclerView rv_search;
	String noResultMessage = "مطلبی با کلمه «&» پیدا نشد.";
	List<Cell_RV_Details> items = new ArrayList<>();
	Handler mainHandler;
	private LinearLayoutManager llm;
	/**
	 * Taken from the "ID" extra; Bundle.getInt gives 0 when the key is missing.
	 */
	int relatedId = 0;

	private JSONArray products = null;
	/**
	 * 1-based page number sent to the server; page 1 also decides whether results replace the list
	 * and whether the scroll listener is set up.
	 */
	private int page = 1;
	private String query = "";
	/**
	 * Defaults to "1" but is replaced by the "Type" extra, and getString returns null when that
	 * key is absent, so cells may carry a null type.
	 */
	String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		Bundle extras = getIntent().getExtras();
		// With no extras there is no related ID, so the activity shows an error toast and closes
		// before setting up any views.
		if (extras != null) {
			this.relatedId = extras.getInt("ID");
            try {
				this.type = extras.getString("Type");
            } catch (Exception e) {
				e.printStackTrace();
            }

			InitToolBar();
			InitializeLayout();
			InitializeList();
		} else {
			G.Toast("Search Error #18");
			RelatedActivity.this.finish();
		}
	}

	private void InitToolBar() {
		Toolbar mToolbar = findViewById(R.id.toolbar_searchView);
		ImageView back = mToolbar.findViewById(R.id.ic_back_toolbar);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelatedActivity.this.finish();
			}
		});

	}

	private void InitializeLayout() {
		rv_search = findViewById(R.id.rv_searchview);
		loading = findViewById(R.id.loading);
		nodata = findViewById(R.id.retrybtn_nodata);
		error = findViewById(R.id.retrybtn_noNetwork);
		resultText = findViewById(R.id.textView_search_result);
		mainHandler = new Handler();


		llm = new LinearLayoutManager(G.context.getApplicationContext());
		rv_search.setLayoutManager(llm);
		// The adapter is built on the same items list that each fetch changes, so
		// notifyDataSetChanged after addAll is enough to refresh it.
		rv_Adapter = new RVAdapter_details(items);
		rv_search.setAdapter(rv_Adapter);
		rv_search.setHasFixedSize(true);
	}

	private void InitializeList() {
		error.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
		// Only the first page resets G.result and shows the full-screen loader; later pages load
		// without it.
		if (page == 1) {
			G.result = false;
			loading.setVisibility(View.VISIBLE);
		}
		timeoutHandler = new Handler();
		// After 15000 ms the no-data view appears unless a reply has set G.result; a timer starts
		// for every page, but G.result is only reset on page 1.
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!G.result) {
					showError_no_data();
				}
			}
		}, 15000);

		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				JSONParser jsonParser = new JSONParser();
				JSONObject json;
				json = jsonParser.getJSONFromUrl(
						G.SERVER + "getContents.php?code="
								+ G.md5(G.android_id + "CONTENT_SALT_PLACEHOLDER") + "&device="
								+ G.android_id + "&page=" + page + "&relatedID="
								+ relatedId);
				// A null reply leaves G.result false, so only the timeout reports it.
				if (json != null) {
					try {
						// Set as soon as a reply exists, even if parsing then fails; the catch
						// below handles that case.
						G.result = true;
						products = json.getJSONArray(TAG_DOCUMENT);
						// Cells are collected in a local list on the worker thread and merged into
						// items only on the UI thread.
						final List<Cell_RV_Details> cells = new ArrayList<>();
						for (int i = 0; i < products.length(); i++) {
							currentProduct = products.getJSONObject(i);
							Cell_RV_Details cell = new Cell_RV_Details();
							cell.setId(currentProduct.getString(TAG_ID));
							cell.setTitle(currentProduct.getString(TAG_NAME));
							cell.setImage(currentProduct.getString(TAG_IMAGE));
							cell.setFile_name(currentProduct
									.getString(TAG_PDF_NAME));
							cell.setPrice_type(currentProduct
									.getString(TAG_PRICE_TYPE));
							cell.setCat(currentProduct.getString(TAG_CAT));
							cell.setPageCount(currentProduct
									.getString(TAG_PAGE_COUNT));
							cell.setDate(currentProduct.getString(TAG_DATE));
							cell.setDesc(currentProduct.getString(TAG_DESC));
							// Every fetched entry is marked "0" for offline study.
							cell.setIsStudyOffline("0");
							cell.setSize(currentProduct.getString(TAG_VOLUME_PDF));
							cell.setUrl(currentProduct.getString(TAG_URL));
							cell.setType(type);
							cells.add(cell);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Page 1 replaces the list and later pages append to it; for
								// example, pages 1 and 2 with 10 entries each leave 20 items.
								if (page == 1)
									items.clear();
								items.addAll(cells);
								if (items.isEmpty())
									showError_no_data();
								loading.setVisibility(View.GONE);
								G.result = true;
								rv_Adapter.notifyDataSetChanged();
								if (page == 1) {
									// Set only after the first page, so later loads do not stack
									// new listeners; onLoadMore increments page and then reloads.
									rv_search.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {

										@Override
										public void onLoadMore(int current_page) {
											page++;
											InitializeList();
										}
									});
								}
							}
						});
					} catch (Exception e) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// A parse failure on a later page leaves the items already loaded
								// in place; on page 1 it shows no-data and also removes the scroll
								// listener.
								if (page == 1) {
									showError_no_data();
									loading.setVisibility(View.GONE);
									rv_search.setOnScrollListener(null);
								}
							}
						});
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}


	/**
	 * Tapping the no-data view checks connectivity and shows the network-error view when offline,
	 * otherwise it fetches the current page again.
	 */
	public void showError_no_data() {
		resultText.setText("مطالب مرتبط یافت نشد.");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					loading.setVisibility(View.GONE);
					error.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
					nodata.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loading.setVisibility(View.VISIBLE);
							if (!G.isInternetAvailable()) {
								showError_no_network();
							} else {
								InitializeList();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the network-error view, whose tap retries in the same way as the no-data view.
	 */
	public void showError_no_network() {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					loading.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
					error.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!G.isInternetAvailable()) {
								showError_no_network();
							} else {
								InitializeList();
							}

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase){
		// Applies the same Calligraphy context wrapping as the other activities.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
