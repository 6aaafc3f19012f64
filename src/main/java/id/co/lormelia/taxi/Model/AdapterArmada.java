/*
 * Shows a list of armadaFavorit items in a RecyclerView, each row with an ID, a name and a
 * checkbox, and records checkbox clicks back into the items. The adapter keeps the caller's list
 * and binds rows from it. getArmada hands back that same list, so the caller can read which items
 * were ticked once the user is done.
 */
package id.co.lormelia.taxi.Model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import id.co.lormelia.taxi.Data.armadaFavorit;
import id.co.lormelia.taxi.R;

import java.util.List;

public class AdapterArmada extends RecyclerView.Adapter<AdapterArmada.ViewHolder>{
    List<armadaFavorit> armada;

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvIdArmada;
        TextView tvArmada;
        CheckBox checkBoxArmada;
        public armadaFavorit singleArmada;


        ViewHolder(View itemView) {
            super(itemView);
            tvIdArmada = (TextView) itemView.findViewById(R.id.tvIdArmada);
            tvArmada = (TextView) itemView.findViewById(R.id.tvArmadaFav);
            checkBoxArmada = (CheckBox) itemView.findViewById(R.id.cbArmadaFav);
        }
    }
    public AdapterArmada(List<armadaFavorit> armada) {
        this.armada = armada;
    }

    @Override
    public AdapterArmada.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_view_armada, parent, false);
        AdapterArmada.ViewHolder vh = new AdapterArmada.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AdapterArmada.ViewHolder holder, final int position) {
        holder.tvIdArmada.setText(armada.get(position).getID());
        holder.tvArmada.setText(armada.get(position).getNamaArmada());
        // Restores the tick from the item on every bind, because a recycled row would otherwise
        // keep the checkbox state of the item it showed before.
        holder.checkBoxArmada.setChecked(armada.get(position).isSelected());
        // The item rides on the checkbox as its tag, so the click handler can reach it from the
        // clicked view alone.
        holder.checkBoxArmada.setTag(armada.get(position));
        holder.checkBoxArmada.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 CheckBox cb = (CheckBox) v;
            armadaFavorit favorit = (armadaFavorit) cb.getTag();
        // Writes the new checked state into the tagged item and, through the position fixed at
        // bind time, into the list entry; both are the same object unless the list changed after
        // binding.
        favorit.setIsSelected(cb.isChecked());
        armada.get(position).setIsSelected(cb.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.armada.size();
    }

    public List<armadaFavorit> getArmada(){
        return armada;
    }

}
