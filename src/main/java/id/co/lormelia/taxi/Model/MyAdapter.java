/*
 * Shows Pegawai entries as cards in a RecyclerView, with name, date, price and photo, and reports
 * taps on rows. Each holder registers its own click handler when it is created. A tap shows a
 * short toast with the adapter position and then, if a listener has been set through
 * SetOnItemClickListener, calls it with the tapped view and the position. The handler reads the
 * listener field at tap time, so the listener can be set after rows already exist.
 */
package id.co.lormelia.taxi.Model;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import id.co.lormelia.taxi.Data.Pegawai;
import id.co.lormelia.taxi.R;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
    OnItemClickListener mItemClickListener;
    List<Pegawai> orang;
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }
    /**
     * Callback for row taps; the position is the adapter position at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView personNama;
        TextView personTanggal;
        TextView personBiaya;
        ImageView personImage;

        ViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cardView);
            personNama = (TextView) itemView.findViewById(R.id.nama_person);
            personTanggal = (TextView) itemView.findViewById(R.id.tanggal_person);
            personBiaya = (TextView) itemView.findViewById(R.id.person_biaya);
            personImage = (ImageView) itemView.findViewById(R.id.image_person);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast toast = Toast.makeText(v.getContext(), "tessss is : " + getPosition(), Toast.LENGTH_SHORT);
                    toast.show();
                    // Taps still show the toast when no listener is set; only the callback is
                    // skipped.
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(v, getPosition());
                    }
                }
            });


        }
    }
    public MyAdapter (List<Pegawai> personss){
        orang=personss;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_view2, parent, false);

        MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
        holder.personNama.setText(orang.get(position).nama);
        holder.personTanggal.setText(orang.get(position).tanggal);
        // String.valueOf turns the price into text, so setText never receives a bare int, which it
        // would read as a string resource id.
        holder.personBiaya.setText(String.valueOf(orang.get(position).harga));
        // photo is used as a drawable resource id.
        holder.personImage.setImageResource(orang.get(position).photo);
    }
    @Override
    public int getItemCount() {
        return orang.size();
    }
}
