/*
 * Shows five level ranges as a two-column grid. onCreate rebuilds the shared data list from three
 * parallel static arrays and hands it to ANMTNMSG_CustomNewAdapter. The list, the click listener,
 * the recycler view and the removedItems queue are static, so every instance of this screen shares
 * them, and each onCreate resets them. addRemovedItemToList reads the queue from its head and puts
 * the matching entry back into the grid.
 */
package com.belnevio.addfacevideo.vid_list;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.R;

import java.util.ArrayList;

public class ANMTNMSG_Recycler_view_data extends AppCompatActivity{

    private static RecyclerView.Adapter adapter;
    /**
     * Static, so it outlives the activity. onCreate clears it before refilling; without that, a
     * recreated screen would show each level twice.
     */
    private static ArrayList<ANMTNMSG_DataModel> data=new ArrayList<ANMTNMSG_DataModel>();

    private RecyclerView.LayoutManager layoutManager;
    public static RecyclerView recyclerView;
    static View.OnClickListener myOnClickListener;
    /**
     * Queue of array indexes. addRemovedItemToList reads index 0 and removes it afterwards.
     */
    public static ArrayList<Integer> removedItems;
    ANMTNMSG_CustomNewAdapter adapterNew;

    /**
     * Parallel to nameArray and versionArray: entry i of each array belongs to the same item. All
     * three need at least nameArray.length elements.
     */
    static Integer[] id_ = {0, 1, 2, 3, 4};

    static String[] nameArray = {
            "Level 1-10",
            "Level 11-20",
            "Level 21-30",
            "Level 31-40",
            "Level 41-50"
    }
            ;

    static String[] versionArray = {"1", "2", "3", "4", "5"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_activity_recycler_view_data);

        myOnClickListener = new MyOnClickListener(this);

        ImageView imageView=findViewById(R.id.back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        // Two columns, so the five entries fill rows of two, two and one.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));

        data.clear();
        Log.e("Abc", "nameArray" + nameArray.length + ":::::versionArray:::" + versionArray);

        // Worked case: i = 2 builds the entry ("Level 21-30", "3", 2).
        for (int i = 0; i < nameArray.length; i++) {
            data.add(new ANMTNMSG_DataModel(
                    nameArray[i],
                    versionArray[i],
                    id_[i]
            ));
        }
        Log.e("ABC", "Data"+data.toString());
        removedItems = new ArrayList<Integer>();

        // The adapter gets the application context rather than the activity, so it holds a context
        // that outlives this screen.
        adapterNew = new ANMTNMSG_CustomNewAdapter(data, getApplicationContext());

        recyclerView.setAdapter(adapterNew);
    }

    private static class MyOnClickListener implements View.OnClickListener {
        private final Context context;
        private MyOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            removeItem(v);
        }

        private void removeItem(View v) {
            int selectedItemPosition = recyclerView.getChildPosition(v);
            recyclerView.findViewHolderForPosition(selectedItemPosition);

            removedItems.add(-1);
        }
    }

    /**
     * Puts the item named by the head of removedItems back at list position 3, then drops that
     * head, so repeated calls restore items in the order they were queued. It needs a non-empty
     * queue and at least three entries in data. Example: a head of 1 inserts ("Level 11-20", "2",
     * 1) at index 3.
     */
    private void addRemovedItemToList() {

        int addItemAtListPosition = 3;
        data.add(addItemAtListPosition, new ANMTNMSG_DataModel(
                nameArray[removedItems.get(0)],
                versionArray[removedItems.get(0)],
                id_[removedItems.get(0)]
        ));
        // Reports only the one inserted row, so the rows after it shift by one without rebinding
        // the whole grid.
        adapter.notifyItemInserted(addItemAtListPosition);
        removedItems.remove(0);

    }
}
