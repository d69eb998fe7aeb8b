/*
 * RecyclerView adapter that binds Locutor items to rows showing the name and a circular image
 * loaded with Picasso. Items are held as Object and cast to Locutor when read, so every element
 * must be a Locutor. Each row's click handler forwards the row view and its layout position to the
 * optional OnItemClickListener.
 */
package radio.uniradio.com.invasora945;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

// Adaptador custom para mostrar al equipo comunicativo
public class locutoresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Holds the caller's list reference rather than a copy, so setData appends into that same
     * list.
     */
    private List<Object> items;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public locutoresAdapter (List<Object> Items) {
        items = Items;
    }

    public void setData(List<Object> itemsObjects){
        items.addAll(itemsObjects);
    }

    public Locutor getItem(int index){
        return (Locutor) items.get(index);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_locutor, parent, false);
        return new pViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        configureViewHolder((pViewHolder) holder, position);
    }

    /**
     * getSectionInfo_nm fills the name label, and Picasso loads the URL from getImg into the
     * CircleImageView.
     */
    private void configureViewHolder(pViewHolder pVh, int pos) {
        Locutor item = (Locutor) items.get(pos);
        pVh.getTitulo().setText(item.getSectionInfo_nm());
        Picasso.with(pVh.getImg().getContext()).load(item.getImg()).into(pVh.getImg());

    }


    /**
     * Every row uses the same view type, which is why onBindViewHolder can always cast the holder
     * to pViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public class pViewHolder extends RecyclerView.ViewHolder
    {
        private CircleImageView img;
        private TextView titulo;

        public pViewHolder (View itemView){
            super(itemView);
            img = (CircleImageView) itemView.findViewById(R.id.imgLocutor);
            titulo = (TextView) itemView.findViewById(R.id.lname);


            // The listener field is read when the click happens, so a listener set after holders
            // are created is still called, and with no listener a tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // getLayoutPosition gives the row's position in the current layout, which
                        // the fragment uses as an index into the station's locutores array.
                        listener.onItemClick(pViewHolder.this.itemView, getLayoutPosition());
                    }
                }
            });

        }



        public CircleImageView getImg() {
            return img;
        }

        public TextView getTitulo() {
            return titulo;
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
