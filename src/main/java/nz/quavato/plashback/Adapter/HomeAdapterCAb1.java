package nz.quavato.plashback.Adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter type of the list screens' homeAdapter field, which nothing assigns: they hand it to
 * setAdapter as null until their own adapter replaces it.
 */
public abstract class HomeAdapterCAb1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
