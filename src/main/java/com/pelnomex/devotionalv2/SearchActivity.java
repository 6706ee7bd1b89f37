/*
 * Lets the user search slokhas by name and hands the chosen one back to the calling screen. The
 * list starts with every Slokha from the DAO. Each text change reruns a query that matches the
 * typed text anywhere in either the English or the other name field, and the RecyclerView is
 * redrawn from the new slokhaList. Tapping a row returns that Slokha with RESULT_OK under
 * "selectedSlokha" and finishes the activity; dragging the list hides the soft keyboard.
 */
package com.pelnomex.devotionalv2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnomex.devotionalv2.db.Slokha;
import com.pelnomex.devotionalv2.db.SlokhaDao;

import java.util.List;

public class SearchActivity extends AppCompatActivity {

    EditText searchEditText;
    RecyclerView searchList;
    private SearchListAdapter searchListAdapter;
    SlokhaDao slokhaDao;
    List<Slokha> slokhaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchEditText = findViewById(R.id.searchEditText);

        // The watcher uses slokhaDao and searchListAdapter, which are assigned further down in
        // onCreate.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Wrapping the text in % on both sides makes LIKE a substring match; for example,
                // typing "ram" matches any slokha whose English or other name contains "ram".
                // Empty text gives "%%", which matches every row.
                slokhaList = slokhaDao.queryBuilder().whereOr(SlokhaDao.Properties.SlokhaNameEn.like("%"+charSequence.toString()+"%"),SlokhaDao.Properties.SlokhaName.like("%"+charSequence.toString()+"%")).
                list();
                searchListAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        slokhaDao = ((MyApp)getApplicationContext()).getDaoSession().getSlokhaDao();
        slokhaList = slokhaDao.loadAll();
        //populate list here
        searchList = findViewById(R.id.searchSuggestions);
        searchList.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        searchListAdapter = new SearchListAdapter();
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(searchListAdapter);
        searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a drag hides the keyboard; the settling and idle states are
                // ignored.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_DRAGGING : hideKeyboard(SearchActivity.this,searchEditText);
                }
            }
        });
    }

    class SearchListAdapter extends RecyclerView.Adapter<SearchListViewHolder>{
        @Override
        public SearchListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_list_item,parent,false);
            return new SearchListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchListViewHolder holder, int position) {
            // The tag holds the bound position; the click handler reads it back and looks the
            // slokha up in the current list.
            final Slokha slokha = slokhaList.get(position);
            holder.itemView.setTag(position);
            holder.slokhaName.setText(slokha.slokhaName);
            holder.slokhaNameEn.setText(slokha.slokhaNameEn);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       int p = (int)view.getTag();
                       Slokha slokha = slokhaList.get(p);
                       Intent data = new Intent();
                       data.putExtra("selectedSlokha",slokha);
                       // The Slokha goes into the result intent as an extra, which requires it to
                       // be Parcelable or Serializable.
                       setResult(RESULT_OK,data);
                       SearchActivity.this.finish();
                   }
               });
        }

        @Override
        public int getItemCount() {
            return slokhaList.size();
        }
    }

    class SearchListViewHolder extends RecyclerView.ViewHolder{
        TextView slokhaName,slokhaNameEn;

        public SearchListViewHolder(View itemView) {
            super(itemView);
            slokhaName = itemView.findViewById(R.id.slokhaName);
            slokhaNameEn = itemView.findViewById(R.id.slokhaNameEn);
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view. If the input method
     * service is not available, nothing happens.
     */
    void hideKeyboard(Context context,View view){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Closes the screen without setting a result.
     */
    public void backAction(View view) {
        this.finish();
    }
}
