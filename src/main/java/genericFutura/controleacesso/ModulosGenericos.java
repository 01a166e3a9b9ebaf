package genericFutura.controleacesso;

/**
 * Access modules shared by the apps of the framework; a user's permissions (`sys_permissao.modulo`) name them by id.
 */
public class ModulosGenericos {

    public static final ModuloAcesso SysModulo_ConsultaPedidoServidor = new ModuloAcesso(101, "Consultar pedidos no servidor");
    public static final ModuloAcesso SysModulo_EditarPedidoServidor = new ModuloAcesso(102, "Editar pedidos do servidor");
    public static final ModuloAcesso SysModulo_EditarCadastroCliente = new ModuloAcesso(103, "Editar cadastro de cliente");
    public static final ModuloAcesso SysModulo_MarcaDesmarcaConfServidor = new ModuloAcesso(104, "Usar a configuração do servidor");
    public static final ModuloAcesso SysModulo_VendedorClientes = new ModuloAcesso(105, "Ver clientes e vendas de todos os vendedores");
}
