/*
 * Shows promotions in a RecyclerView: each row is inflated from list_item_promo and shows the
 * promo's image, loaded through the shared Volley image loader, and its description text. The
 * adapter works on the caller's list directly, so clearData and setData change that list, and the
 * caller calls notifyDataSetChanged afterwards. Taps go to an optional listener with the row's
 * layout position.
 */
package radio.uniradio.com.invasora945;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class promoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Typed as Object, but entries are cast to Promo when read, so any other entry fails with
     * ClassCastException at bind or in getItem.
     */
    private List<Object> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    /**
     * Keeps a reference to the given list, not a copy.
     */
    public promoAdapter(List<Object> items) {
        this.items = items;
    }

    public void clearData() {
        items.clear();
    }

    /**
     * Appends; pair with clearData to replace the contents.
     */
    public void setData(List<Object> list){
        items.addAll(list);
    }
        public Promo getItem(int position) {
            return (Promo) items.get(position);
        }


    /* ViewHolder for each promo item */
    public class pViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView img;
        private TextView titulo;


        public pViewHolder(View customView) {
            super(customView);
            img = (NetworkImageView) itemView.findViewById(R.id.imgPromo);
            titulo = (TextView) itemView.findViewById(R.id.tituloPromo);
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, so one set after rows are bound still
                    // receives clicks.
                    if (listener!=null) listener.onItemClick(itemView, getLayoutPosition());
                }
            });


        }
        public NetworkImageView getImg() {
            return img;
        }

        public TextView getTitulo() {
            return titulo;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // One row type exists: getItemViewType returns 1, and any type inflates the promo row.
        switch (viewType) {
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_promo, parent, false);
                return new pViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        configureViewHolder((pViewHolder) holder, position);
    }

    private void configureViewHolder(pViewHolder promoViewHolder, int position) {

            Promo promo = (Promo) items.get(position);

            ImageLoader mImageLoader = MyVolleySingleton.getInstance(promoViewHolder.getImg().getContext()).getImageLoader();
            // default_img shows while the image loads and if loading fails.
            promoViewHolder.getImg().setImageUrl(promo.getImg(), mImageLoader);
            promoViewHolder.getImg().setDefaultImageResId(R.drawable.default_img);
            promoViewHolder.getImg().setErrorImageResId(R.drawable.default_img);

            promoViewHolder.getTitulo().setText(promo.getSectionInfo_dc());

    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

}
