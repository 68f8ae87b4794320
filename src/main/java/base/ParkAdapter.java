/*
 * Feeds a list view with parking-space rows, each showing a name, a space number, and a rental
 * start and end. The list holds plain Objects whose concrete class is chosen by type:
 * RentalRelease when it is 1, and Releasedata otherwise. Both classes are read through the same
 * getters. Each row is inflated once and then reused, with its four TextViews cached in the row's
 * tag.
 */
package base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sharedpraking.R;

import dao.Releasedata;
import dao.RentalRelease;

import java.util.List;

public class ParkAdapter extends BaseAdapter {

    private List<Object> lessors;

    private int resource;

    private LayoutInflater inflater;
    
    // 1 时列表项为 RentalRelease，否则为 Releasedata
    private int type;

    /**
     * lessors is kept by reference, so changes made to that list appear after
     * notifyDataSetChanged.
     */
    public ParkAdapter(Context context, List<Object> lessors, int resource, int type) {
        this.lessors = lessors;
        this.resource = resource;
        this.type = type;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lessors.size();
    }

    @Override
    public Object getItem(int position) {
        return lessors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView carportView;
        TextView numberView;
        TextView startView;
        TextView endView;
        
        // New rows look up their four views once and store them in the tag; recycled rows read
        // them back, which relies on every row coming from this adapter's layout.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            
            carportView = (TextView) convertView.findViewById(R.id.port);
            numberView = (TextView) convertView.findViewById(R.id.portnum);
            startView = (TextView) convertView.findViewById(R.id.starhour);
            endView = (TextView) convertView.findViewById(R.id.enhour);
            
            ViewCache cache = new ViewCache();
            cache.numberView = numberView;
            cache.carportView = carportView;
            cache.startView = startView;
            cache.endView = endView;
            convertView.setTag(cache);
        } else {
            ViewCache cache = (ViewCache) convertView.getTag();
            carportView = cache.carportView;
            numberView = cache.numberView;
            startView = cache.startView;
            endView = cache.endView;
        }
        // Every element must be of the class that type selects, or the cast throws
        // ClassCastException.
        if(type == 1){
            RentalRelease lessor = (RentalRelease) lessors.get(position);
            
            carportView.setText(lessor.getRqName());
            // A space number of 12 is shown as "12号车位".
            numberView.setText(lessor.getPlNumber()+"号车位");
            startView.setText(lessor.getRentalStart());
            endView.setText(lessor.getRentalEnd());

        }else{
            Releasedata lessor = (Releasedata) lessors.get(position);
            
            carportView.setText(lessor.getRqName());
            numberView.setText(lessor.getPlNumber()+"号车位");
            startView.setText(lessor.getRentalStart());
            endView.setText(lessor.getRentalEnd());
        }

        return convertView;
    }

    private final class ViewCache {
        
        public TextView carportView;
        public TextView numberView;
        public TextView startView;
        public TextView endView;
        
    }

}
