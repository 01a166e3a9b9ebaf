/*
 * Shows the rows of a delivery-order query as cards in a RecyclerView and lets the user mark rows
 * for a shipment. After the view is inflated, onActivityCreated takes the shared Controle from the
 * hosting activity and only then builds the list. The adapter therefore reads both the query
 * result (mControle.mConsulta) and the already chosen orders (mControle.mPedidos) from that one
 * object. Each bind fills the text fields, origin, status colour, priority icon and checkbox.
 * Tapping a card hands the row to the activity's addRemoveLista, which owns the selection.
 */
package br.com.syrotix.fragment.movimentacao;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoEntregaPropriaEnvioListener;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.view.PedidoEntregaPropriaEnvioConsultaView;

import futura.android.util.br.FuncoesUteis;

import java.util.HashMap;

public class PedidoEntregaPropriaEnvioConsultaPrincipalFrag extends Fragment
{
	
	/**
	 * Shared with the activity and read by every adapter call; assigned only when the host
	 * implements PedidoEntregaPropriaEnvioListener, and the adapter is created after that
	 * assignment.
	 */
	private PedidoEntregaPropriaEnvioConsultaView.Controle mControle;
	
	/**
	 * Stays null until iniciaComponentes runs from onActivityCreated.
	 */
	public RecyclerView recyclerView = null;// VIEW que iremos colocar os dados (layout principal)
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated with a null root, so the root's layout_ attributes in the XML are not turned
		// into layout params; the fragment host attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_ped_entrega_propria_envio_consulta_principal, null);
		
		return view;
	}
	
	private void iniciaComponentes()
	{
		// Looked up through the activity rather than the fragment's own view, which works only
		// once this fragment's view is in the activity's hierarchy, as it is by onActivityCreated.
		recyclerView = (RecyclerView) getActivity().findViewById(R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros);
		
		// Phones get a single column of cards, tablets a two-column grid.
		if (!FuncoesUteis.isDispositivoTablet(getActivity()))
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		else
			recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		
		PedidoEntregaPropriaEnvioAdapter adapter = new PedidoEntregaPropriaEnvioAdapter();
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// If the host lacks this interface, mControle stays null while the adapter is still
		// created below.
		if (this.getActivity() instanceof PedidoEntregaPropriaEnvioListener)
			mControle = ((PedidoEntregaPropriaEnvioListener) this.getActivity()).getControle();
		
		// Runs after mControle is assigned, because the adapter reads it as soon as the list lays
		// out.
		iniciaComponentes();
	}
	
	/**
	 * Holds the inflated card; its child views are looked up again on every bind rather than
	 * cached.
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
	
	public class PedidoEntregaPropriaEnvioAdapter extends RecyclerView.Adapter<ViewHolder>
	{
		
		// Cria novas views (invocada pelo layout manager)
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Estamos convertendo o xml para CardView
			CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_consulta_item, parent, false);
			
			ViewHolder vh = new ViewHolder(cardView);
			
			return vh;
		}
		
		// Substitui o conteúdo de uma view (invocada pelo layout manager)
		@Override
		public void onBindViewHolder(ViewHolder holder, final int position)
		{
			// Rows are maps of column name to string, and the position indexes the current query
			// result directly, matching the count from getItemCount.
			final HashMap<String, String> registro = mControle.mConsulta.getResultado().get(position);
			
			TextView tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvID);
			tv.setText(registro.get("id"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvCliente);
			tv.setText(registro.get("lkp_cliente"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvNroPedido);
			tv.setText(registro.get("nro_pedido"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvDtEmissao);
			tv.setText(registro.get("data_emissao"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvEmpresa);
			tv.setText(registro.get("lkp_empresa"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvValorTotal);
			tv.setText(registro.get("total_pedido"));
			
			tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvTipoEntrega);
			tv.setText(registro.get("lkp_sys_controle_entrega_tipo"));
			
			// Origin is stored as an ordinal: with three PedidoOrigem constants, "1" shows the
			// second constant's text while "3" or "-1" clears the field; a non-numeric or missing
			// value makes Integer.valueOf throw.
			int idOrigem = Integer.valueOf(registro.get("origem"));
			if ((idOrigem >= 0) && (idOrigem < TiposPedido.PedidoOrigem.values().length))
			{
				tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvOrigem);
				tv.setText(TiposPedido.PedidoOrigem.values()[idOrigem].toString());
			}
			else
			{
				// Clearing is needed because a recycled card still shows the previous row's
				// origin.
				tv = (TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvOrigem);
				tv.setText("");
			}
			
			// imagem replicação
			ImageView imgViewRepEnvio = (ImageView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_ReplicacaoEnvio);
			// Every row gets the same cloud icon; nothing in the record selects it.
			imgViewRepEnvio.setImageResource(R.drawable.ic_cloud_queue);
			
			// Atualiza o Icone do Status do Pedido
			TiposPedido.PedidoEntregaStatus Status = TiposPedido.PedidoEntregaStatus.values()[Integer.valueOf(registro.get("status"))];
			// Status is also an ordinal that indexes PedidoEntregaStatus.values() directly, so "2"
			// selects the third constant.
			atualizarStatusPedido(holder.mCardView, Status);
			
			// Atualiza o Icone de Prioridade do Pedido
			int CodPrioridade = Integer.valueOf(registro.get("prioridade_entrega"));
			// Priority is read the same way, as an ordinal into PrioridadeEntregaTipo.values().
			atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.values()[CodPrioridade]);
			
			// The checkbox is reset first because cards are recycled. It is then checked only when
			// some order in mControle.mPedidos has the same "id" string; a row with id "42" is
			// checked if any selected order's id equals "42".
			CheckBox chkMarcaEnvio = (CheckBox) holder.mCardView.findViewById(R.id.checkbox);
			chkMarcaEnvio.setChecked(false);
			for (HashMap<String, String> pedido : mControle.mPedidos)
			{
				// Ids are compared as strings, and the loop stops at the first match, so
				// duplicates in the selection change nothing.
				if (pedido.get("id").equals(registro.get("id")))
				{
					chkMarcaEnvio.setChecked(true);
					break;
				}
			}
			
			// The whole item layout is the tap target. The handler does not touch the checkbox,
			// whose state comes from mPedidos when the row is bound.
			holder.mCardView.findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Rechecked at click time: a detached fragment returns a null activity, the
					// instanceof test fails and the tap is ignored.
					if (getActivity() instanceof PedidoEntregaPropriaEnvioListener)
					{
						((PedidoEntregaPropriaEnvioListener) getActivity()).addRemoveLista(registro);
					}
				}
			});
		}
		
		/**
		 * Sets the priority ImageView to one of four drawables; a constant outside these cases
		 * leaves whatever icon the recycled card already had.
		 */
		private void atualizarPrioridadePedido(CardView pCardView, TiposPedido.PrioridadeEntregaTipo pPrioridade)
		{
			ImageView imgViewPrioridade = null;
			switch (pPrioridade)
			{
			case BAIXA:
				imgViewPrioridade = (ImageView) pCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade);
				imgViewPrioridade.setImageResource(R.drawable.ic_baixa);
				break;
			
			case ALTA:
				imgViewPrioridade = (ImageView) pCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade);
				imgViewPrioridade.setImageResource(R.drawable.ic_alta);
				break;
			
			case MEDIA:
				imgViewPrioridade = (ImageView) pCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade);
				imgViewPrioridade.setImageResource(R.drawable.ic_media);
				break;
			
			case URGENTE:
				imgViewPrioridade = (ImageView) pCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade);
				imgViewPrioridade.setImageResource(R.drawable.ic_urgente);
				break;
			}
		}
		
		/**
		 * Colours the status strip (lyPedidoStatus) with the theme colour for the status; a status
		 * outside the five cases leaves the strip's previous background.
		 */
		private void atualizarStatusPedido(CardView pCardView, TiposPedido.PedidoEntregaStatus pStatus)
		{
			// Identifica o layout onde deve ser exibido a cor do status do pedido
			View layoutPedido = null;
			
			switch (pStatus)
			{
			case SEM_ENTREGA:
				layoutPedido = pCardView.findViewById(R.id.lyPedidoStatus);
				layoutPedido.setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.SEM_ENTREGA));
				break;
			
			case PARCIAL_ENTREGUE:
				layoutPedido = pCardView.findViewById(R.id.lyPedidoStatus);
				layoutPedido.setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENTREGUE));
				break;
			
			case ENTREGUE:
				layoutPedido = pCardView.findViewById(R.id.lyPedidoStatus);
				layoutPedido.setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENTREGUE));
				break;
			
			case ENVIADO:
				layoutPedido = pCardView.findViewById(R.id.lyPedidoStatus);
				layoutPedido.setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENVIADO));
				break;
			
			case PARCIAL_ENVIADO:
				layoutPedido = pCardView.findViewById(R.id.lyPedidoStatus);
				layoutPedido.setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENVIADO));
				break;
			}
		}
		
		// Recupera a cor do status do pedido
		private int getIconColor(TiposPedido.PedidoEntregaStatus pStatus)
		{
			// Each status maps to its own theme attribute, resolved through the activity's theme
			// into a TypedArray holding that one entry.
			TypedArray a = null;
			int color = 0;
			
			switch (pStatus)
			{
			case SEM_ENTREGA:
				a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaSemEntregaColor });
				break;
			
			case PARCIAL_ENTREGUE:
				a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaParcialEntregueColor });
				break;
			
			case ENTREGUE:
				a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaEntregueColor });
				break;
			
			case ENVIADO:
				a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaEnviadoColor });
				break;
			
			case PARCIAL_ENVIADO:
				a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.PedidoEntregaParcialEnviadoColor });
				break;
			}
			
			// Index 0 is the single requested attribute; 0 is returned when it holds no colour.
			color = a.getColor(0, 0);
			// The array is released right after the read and must not be used afterwards.
			a.recycle();
			
			return color;
		}
		
		// Retorna o tamanho do dataset (invocada pelo layout manager)
		@Override
		public int getItemCount()
		{
			// A null result counts as an empty list, so no cards are shown while getResultado
			// returns null.
			return mControle.mConsulta.getResultado() == null ? 0 : mControle.mConsulta.getResultado().size();
		}
	}
	
}
