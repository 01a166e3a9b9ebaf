/*
 * Shows the saved bases from the static list BasesSaved.mBasesSaveds in a RecyclerView, plus one
 * extra row after them. The adapter reads that list directly on every bind and count, so the list
 * and the screen stay in step only when the adapter is notified. Tapping a base switches the app
 * to that database, loads its parameters and opens MainView. Its delete icon refuses the active
 * database; for any other base it asks for confirmation, then deletes the database file and the
 * saved entry.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.bd.creator.DataBaseFuturaMobile;

import futura.android.application.br.BasesSaved;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.basedados.br.createdb.BaseDadosCriador;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

/**
 * Lists every saved base, followed by one extra row that opens TokenView to add a new
 * base.
 */
public class BaseSelectorView extends AppCompatActivity{
    /**
     * Assigned once in onCreate; notifyDataSetChanged dereferences it, so that method must not run
     * before onCreate.
     */
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.exibirActionOverflowMenu(this);
        // The layout has to be set before the findViewById below, otherwise the RecyclerView
        // lookup finds nothing.
        FuncoesUteis.setViewScreen(this, R.layout.activity_base_selector_view, FuncoesUteis.getOrientation(this));
        mRecyclerView = (RecyclerView) findViewById(R.id.rvBasesSelect);

        BasesAdapter basesAdapter=new BasesAdapter();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(basesAdapter);
    }

    /**
     * Lets outside code refresh the rows after BasesSaved.mBasesSaveds changes, since the adapter
     * keeps no copy of its own.
     */
    public void notifyDataSetChanged() {
        if (mRecyclerView.getAdapter() != null)
            mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public class BasesAdapter extends RecyclerView.Adapter<BasesAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mLinear;
            /**
             * Captured from the inflated layout before any bind touches it, so it holds the
             * default base icon even after the holder is recycled from the add row, whose icon was
             * replaced by setImageResource.
             */
            private final Drawable mBaseImage;
            public ViewHolder(LinearLayout linear) {
                super(linear);
                mLinear = linear;
                mBaseImage = ((ImageView) linear.findViewById(R.id.ivBase)).getDrawable();
            }
        }

        @Override
        public BasesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout linear = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_base_view, parent, false);
            return new BasesAdapter.ViewHolder(linear);
        }

        /**
         * With N saved bases, positions 0 to N-1 are bases and position N is the add row. For
         * example, with 2 bases positions 0 and 1 show bases and position 2 opens TokenView.
         */
        @Override
        public void onBindViewHolder(BasesAdapter.ViewHolder holder, final int position) {
            // The last item is the "new base" entry
            if(position == BasesSaved.mBasesSaveds.size()){
                // This placeholder only carries the label text and is never added to the saved
                // list.
                BasesSaved baseAdd = new BasesSaved();
                baseAdd.setName( BaseSelectorView.this.getString(R.string.Nova_Base));
                ((ImageView) holder.mLinear.findViewById(R.id.ivBase)).setImageResource(R.drawable.ic_add_box_black_48px);
                holder.mLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseSelectorView.this.startActivity(new Intent(BaseSelectorView.this, TokenView.class));
                    }
                });
                ((TextView)holder.mLinear.findViewById(R.id.tvBaseId)).setText(baseAdd.getName());
                // Holders are recycled, so each branch sets the image, click listener and
                // delete-icon visibility itself; this one hides delete and the base branch shows
                // it again.
                holder.mLinear.findViewById(R.id.ivExcluir).setVisibility(View.GONE);
                return;
            }

            ((TextView)holder.mLinear.findViewById(R.id.tvBaseId)).setText(BasesSaved.mBasesSaveds.get(position).getBaseDescription());
            ((ImageView) holder.mLinear.findViewById(R.id.ivBase)).setImageDrawable(holder.mBaseImage);
            holder.mLinear.findViewById(R.id.ivExcluir).setVisibility(View.VISIBLE);
            holder.mLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The order matters: switch the database by description, get the BaseDados
                        // instance, then load parameters, and only then start MainView. Any
                        // exception here shows a toast and MainView is not started.
                        MobileApp.getInstance().changeDB(BasesSaved.mBasesSaveds.get(position).getBaseDescription());
                        BaseDados.getInstance();
                        Parametros.getInstace().LoadDB(1);
                        Class<?> c;
                        // The activity class is looked up by name; a ClassNotFoundException falls
                        // into the catch below and appears as a toast.
                        c = Class.forName("br.com.syrotix.view.MainView");
                        Intent intent = new Intent(BaseSelectorView.this, c);
                        BaseSelectorView.this.startActivity(intent);
                    } catch (Exception err) {
                        Toast.makeText(BaseSelectorView.this, err.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            holder.mLinear.findViewById(R.id.ivExcluir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The database currently in use cannot be deleted
                        if (BasesSaved.mBasesSaveds.get(position).getName().equals(BaseDados.getInstance().getDbConstante().getDbSufix())) {
                            // Returning here means the confirmation dialog is never shown for the
                            // active database.
                            MensagemView.show(BaseSelectorView.this,  BaseSelectorView.this.getString(R.string.Nao_Deletar_DB), MensagemView.MensageTipo.ERRO);
                            return;
                        }

                        // Deletion only happens in the positive listener; the negative listener
                        // does nothing, so the base stays.
                        FuncoesUteis.Confirmacao(R.string.confirmacao, R.string.Confirmar_Apagar, BaseSelectorView.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    BaseDadosConstantes constantes;

                                    // The saved name is used as the suffix so that getBdNome
                                    // yields that base's database name. The file is deleted before
                                    // the entry is removed from the list.
                                    constantes = new DataBaseFuturaMobile();
                                    constantes.setBdSufix(BasesSaved.mBasesSaveds.get(position).getName());
                                    BaseDadosCriador.DeleteDatabase(BaseSelectorView.this.getBaseContext(), constantes.getBdNome());
                                    BasesSaved.delete(BasesSaved.mBasesSaveds.get(position).getBaseDescription());
                                    // A full refresh is needed because the item count shrinks by
                                    // one and the add row moves up.
                                    BasesAdapter.this.notifyDataSetChanged();
                                }catch (Exception e){
                                    Toast.makeText(BaseSelectorView.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }catch (Exception err){

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The +1 is the add row, so an empty list still shows one row that opens TokenView.
            return BasesSaved.mBasesSaveds.size()+1;
        }
    }
}
