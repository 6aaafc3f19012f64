/*
 * Lists Favorit trips in a RecyclerView and opens a detail dialog when a row is tapped. Binding
 * shows the company, start place and start time, and stores the bound Favorit on the holder. The
 * tap handler, registered once per holder, reads that stored Favorit at tap time and fills a
 * dialog with the company, pickup place, destination and time. The Activity given to the
 * constructor becomes the dialog's context, so it must still be alive when rows are tapped.
 */
package id.co.lormelia.taxi.Model;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.lormelia.taxi.Data.Favorit;
import id.co.lormelia.taxi.R;

import java.util.List;

public class MyAdapter2 extends RecyclerView.Adapter<MyAdapter2.ViewHolder> {
    List<Favorit> tempat;
    /**
     * Context for the detail dialogs; a Dialog needs an Activity window, not an application
     * context.
     */
    Activity activity;
    public MyAdapter2(List<Favorit> mTempat, Activity activity){
        this.activity = activity;
        this.tempat = mTempat;
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView company;
        TextView mTempat_star;
        TextView time_star;
        CardView cv;
        /**
         * Set on every bind, so the tap handler always shows the item this row currently displays,
         * even after recycling.
         */
        Favorit favorit;
        /**
         * Reassigned on each tap to the views of the newly built dialog.
         */
        TextView textView1, textView2, textView3, textView4;


        ViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cvOrder);
            company = (TextView) itemView.findViewById(R.id.tvCompany);
            mTempat_star = (TextView) itemView.findViewById(R.id.nama_tempat);
            time_star = (TextView) itemView.findViewById(R.id.time_start);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog is built on every tap; no earlier dialog is reused.
                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.custom_history);
                    dialog.setTitle("Detail");

                    //initialize widgets inside a dialog
                    textView1 = (TextView) dialog.findViewById(R.id.tvDialogCompany);
                    textView1.setText(favorit.getCompany());
                    textView2 = (TextView) dialog.findViewById(R.id.tvDialogLokasiJemput);
                    textView2.setText(favorit.getmTempat());
                    textView3 = (TextView) dialog.findViewById(R.id.tvDialogLokasiTujuan);
                    // The destination appears only in the dialog, not in the row itself.
                    textView3.setText(favorit.getmTempat_end());
                    textView4 = (TextView) dialog.findViewById(R.id.tvDialogTime);
                    textView4.setText(favorit.getTime_start());

                    dialog.show();


                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public MyAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_view, parent, false);

        MyAdapter2.ViewHolder vh = new MyAdapter2.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyAdapter2.ViewHolder holder, int position) {
        Favorit fav = tempat.get(position);
        holder.company.setText(tempat.get(position).company);
        holder.mTempat_star.setText(tempat.get(position).mTempat);
        holder.time_star.setText(tempat.get(position).time_start);
        // This must stay in onBindViewHolder: the holder's click handler reads this field, and a
        // recycled holder would otherwise show the previous item's details.
        holder.favorit = fav;
    }

    @Override
    public int getItemCount() {
        return tempat.size();
    }
}
