/*
 * Lists, as cards, the orders already chosen for a shipment, taken from the list the hosting
 * activity returns through PedidoEntregaPropriaListener.getPedidos. onActivityCreated fetches that
 * list and then sets up the RecyclerView and its adapter, which reads the list on every count and
 * bind. Tapping a card passes the row to addRemoveLista on the activity through
 * PedidoEntregaPropriaEnvioListener, a different interface from the one that supplied the list.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoEntregaPropriaEnvioListener;
import br.com.syrotix.interfaces.PedidoEntregaPropriaListener;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;
import java.util.HashMap;

public class PedidoEntregaPropriaEnvioPedidosFrag extends Fragment
{
	
	/**
	 * Assigned only in onActivityCreated when the host implements PedidoEntregaPropriaListener;
	 * the adapter is created only after that assignment.
	 */
	private ArrayList<HashMap<String, String>> mPedidos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_pedido_entrega_propria_envio_pedidos, null);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// A host without the interface is reported by throwing into this same catch, which logs
		// the error and shows it to the user; the list is then left unset and no adapter is
		// attached.
		try
		{
			if (this.getActivity() instanceof PedidoEntregaPropriaListener)
			{
				mPedidos = ((PedidoEntregaPropriaListener) this.getActivity()).getPedidos();
				
				iniciaComponentes();
			}
			else
				throw new Exception("Interface PedidoEntregaPropriaListener não implementada!");
		}
		catch (Exception e)
		{
			Log.e(getClass().getSimpleName().toString(), "onActivityCreated", e);
			MensagemView.show(this.getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
	}
	
	private void iniciaComponentes()
	{
		// Found in the fragment's own view, which exists by the time onActivityCreated runs.
		RecyclerView rvItens = (RecyclerView) getView().findViewById(R.id.PedidoEntregaPropriaEnvioPedidosFrag_rvItens);
		
		// One column on phones, a two-column grid on tablets.
		if (!FuncoesUteis.isDispositivoTablet(getActivity()))
			rvItens.setLayoutManager(new LinearLayoutManager(getActivity()));
		else
			rvItens.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		
		ItemAdapter mAdapter = new ItemAdapter();
		
		rvItens.setAdapter(mAdapter);
	}
	
	public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder>
	{
		
		/**
		 * Wraps the inflated card; its child views are looked up again on every bind.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder
		{
			public CardView mCardView;
			
			public ViewHolder(CardView v)
			{
				super(v);
				mCardView = v;
			}
		}
		
		// Cria novas views (invocada pelo layout manager)
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Estamos convertendo o xml para CardView
			CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_item, parent, false);
			
			ViewHolder vh = new ViewHolder(cardView);
			
			return vh;
		}
		
		// Substitui o conteúdo de uma view (invocada pelo layout manager)
		@Override
		public void onBindViewHolder(ViewHolder holder, final int position)
		{
			// Each row is a map of column name to string, and the position indexes mPedidos
			// directly.
			final HashMap<String, String> registro = mPedidos.get(position);
			
			TextView tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvID);
			tv.setText(registro.get("id"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvCliente);
			tv.setText(registro.get("lkp_cliente"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvNroPedido);
			tv.setText(registro.get("nro_pedido"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvDtEmissao);
			tv.setText(registro.get("data_emissao"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvEmpresa);
			tv.setText(registro.get("lkp_empresa"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvValorTotal);
			tv.setText(registro.get("total_pedido"));
			
			// Origin is an ordinal into PedidoOrigem: "0" shows the first constant's text, a value
			// outside the array clears the field, and a non-numeric value makes Integer.valueOf
			// throw.
			int idOrigem = Integer.valueOf(registro.get("origem"));
			if ((idOrigem >= 0) && (idOrigem < TiposPedido.PedidoOrigem.values().length))
			{
				tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvOrigem);
				tv.setText(TiposPedido.PedidoOrigem.values()[idOrigem].toString());
			}
			else
			{
				// Clearing matters because a recycled card keeps the previous row's text.
				tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvOrigem);
				tv.setText("");
			}
			
			ImageView imgViewRepEnvio = (ImageView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_ReplicacaoEnvio);
			imgViewRepEnvio.setImageResource(R.drawable.ic_cloud_queue);
			
			// The handler keeps a reference to this row's map and hands it to the activity, which
			// decides whether to add or remove it.
			holder.mCardView.findViewById(R.id.lyPedidoEntregaPropriaEnvioItemLayout).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Rechecked at click time; a detached fragment has a null activity, so the
					// call is skipped.
					if (getActivity() instanceof PedidoEntregaPropriaEnvioListener)
						((PedidoEntregaPropriaEnvioListener) getActivity()).addRemoveLista(registro);
				}
			});
		}
		
		// Retorna o tamanho do dataset (invocada pelo layout manager)
		@Override
		public int getItemCount()
		{
			// Reads the list's current size on every call.
			return mPedidos.size();
		}
		
	}
}
