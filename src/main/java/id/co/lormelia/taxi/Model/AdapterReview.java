/*
 * Lists taxi reviews in a RecyclerView, one row per ReviewTaxi. Each row is inflated from the
 * get_review layout, and its holder looks up the four views once. Binding then copies the reviewer
 * name, date, star rating and comment from the list entry at that position.
 */
package id.co.lormelia.taxi.Model;

import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.lormelia.taxi.Data.ReviewTaxi;
import id.co.lormelia.taxi.R;

import java.util.List;

public class AdapterReview extends RecyclerView.Adapter<AdapterReview.ViewHolder> {

    List<ReviewTaxi> reviewTaxis;
    public AdapterReview(List<ReviewTaxi> reviewTaxis) {
        this.reviewTaxis = reviewTaxis;
    }

    @Override
    public AdapterReview.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_review, parent, false);

        AdapterReview.ViewHolder vh = new AdapterReview.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AdapterReview.ViewHolder holder, int position) {
        holder.textView.setText(reviewTaxis.get(position).nama);
        holder.textView2.setText(reviewTaxis.get(position).tanggal);
        // setRating takes a float, so rate is shown as a number of stars on the bar.
        holder.ratingBar.setRating(reviewTaxis.get(position).rate);
        // Prefixes the comment with a fixed label, so the row reads the label followed by the
        // review text.
        holder.textView3.setText("Komentar : " + reviewTaxis.get(position).komentar);


    }

    @Override
    public int getItemCount() {
        // The row count follows the list size directly; changes to the list appear only after the
        // adapter is notified.
        return reviewTaxis.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView textView2;
        AppCompatRatingBar ratingBar;
        TextView textView3;

        /**
         * Caches the views once per holder so that binding does not repeat the findViewById
         * lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvUlasanNama);
            textView2 = (TextView) itemView.findViewById(R.id.tvUlasanTanggal);
            ratingBar = (AppCompatRatingBar) itemView.findViewById(R.id.rbUlasanRate);
            textView3 = (TextView) itemView.findViewById(R.id.tvUlasanKomentar);
        }


    }
}
