/*
 * Shows a list of DataProfile entries in a RecyclerView, one custom_profile row per entry. The
 * adapter keeps the list it is given rather than a copy. ViewHolder looks up the three text views
 * once per inflated row, and onBindViewHolder fills them with the name, phone number and email of
 * the entry at the bound position.
 */
package id.co.lormelia.taxi.Model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.lormelia.taxi.Data.DataProfile;
import id.co.lormelia.taxi.R;

import java.util.List;

public class AdapterListProfile extends RecyclerView.Adapter<AdapterListProfile.ViewHolder> {
    /**
     * Read on every bind and every item count, so later changes to this list appear when the
     * RecyclerView next binds or is notified.
     */
    List<DataProfile> profiles;

    public AdapterListProfile(List<DataProfile> profiles) {
        this.profiles = profiles;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama, phone, email;

        ViewHolder(View itemView) {
            super(itemView);
            nama = (TextView) itemView.findViewById(R.id.tvProfilNama);
            phone = (TextView) itemView.findViewById(R.id.tvProfilTelp);
            email = (TextView) itemView.findViewById(R.id.tvProfilEmail);
        }
    }

    @Override
    public AdapterListProfile.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_profile, parent, false);
        return new AdapterListProfile.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterListProfile.ViewHolder holder, int position) {
        holder.nama.setText(profiles.get(position).getNamaProfile());
        holder.phone.setText(profiles.get(position).getNo_Hp());
        holder.email.setText(profiles.get(position).getEmail());
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }
}
