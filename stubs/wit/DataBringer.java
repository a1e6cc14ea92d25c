package wit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the DataBringer client (a legacy system's gateway, not rebuilt): the server
 * is an H2 TCP server at "host:port" (database mem:databringer, created on first use: start the server
 * with -ifNotExists) and each command is run as SQL. Connect opens a new session (closing the last one).
 * Success answers 0 or more, every failure a negative code with strMsgErro set.
 */
public class DataBringer {

	public static final int ERRO_CONEXAO = -1;
	public static final int ERRO_COMANDO = -2;
	public static final int ERRO_SEM_CONEXAO = -3;
	public static final int ERRO_TRANSACAO = -4;

	/** The last error message. */
	public String strMsgErro = "";
	/** The current row as text (columns separated by ';'), or the failed command. */
	public String strArea = "";

	private Connection conexao;
	private List linhas = new ArrayList();
	private int linhaAtual = -1;

	public int Connect(String usuario, String senha, String senhaNova, String perfil, String endereco) {
		if (conexao != null) {
			Disconnect();
		}
		try {
			// DB_CLOSE_DELAY=-1: committed rows outlive the session, as on the real server, until it stops
			conexao = DriverManager.getConnection("jdbc:h2:tcp://" + endereco + "/mem:databringer;DB_CLOSE_DELAY=-1", usuario, senha);
			conexao.setAutoCommit(false);
			Statement st = conexao.createStatement();
			if (senhaNova != null && senhaNova.length() > 0) {
				st.execute("ALTER USER \"" + usuario.toUpperCase().replace("\"", "") + "\" SET PASSWORD '" + senhaNova.replace("'", "''") + "'");
			}
			st.execute("SET @PERFIL = '" + String.valueOf(perfil).replace("'", "''") + "'");
			st.close();
			return 0;
		} catch (SQLException e) {
			if (conexao != null) {
				Disconnect();
			}
			return erro(ERRO_CONEXAO, e, endereco);
		}
	}

	/** Runs the command; a query's rows are kept for MoreResults. Answers the rows read or changed. */
	public int Execute(String comando) {
		if (conexao == null) {
			return erro(ERRO_SEM_CONEXAO, new SQLException("Não conectado"), comando);
		}
		linhas.clear();
		linhaAtual = -1;
		try {
			Statement st = conexao.createStatement();
			try {
				if (!st.execute(comando)) {
					return st.getUpdateCount();
				}
				ResultSet rs = st.getResultSet();
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					String[] linha = new String[meta.getColumnCount()];
					for (int i = 0; i < linha.length; i++) {
						linha[i] = rs.getString(i + 1);
					}
					linhas.add(linha);
				}
				return linhas.size();
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			return erro(ERRO_COMANDO, e, comando);
		}
	}

	/** Moves to the next row: 1, or 0 when none is left. */
	public int MoreResults() {
		if (linhaAtual + 1 >= linhas.size()) {
			strArea = "";
			return 0;
		}
		linhaAtual++;
		StringBuilder area = new StringBuilder();
		String[] linha = (String[]) linhas.get(linhaAtual);
		for (int i = 0; i < linha.length; i++) {
			area.append(i > 0 ? ";" : "").append(linha[i]);
		}
		strArea = area.toString();
		return 1;
	}

	/** Column n (from 1) of the current row. */
	public String Fields(int n) {
		if (linhaAtual < 0 || linhaAtual >= linhas.size()) {
			return null;
		}
		return ((String[]) linhas.get(linhaAtual))[n - 1];
	}

	public int EndTran(String fim) {
		if (conexao == null) {
			return erro(ERRO_SEM_CONEXAO, new SQLException("Não conectado"), fim);
		}
		try {
			if ("COMMIT".equalsIgnoreCase(fim)) {
				conexao.commit();
			} else if ("ROLLBACK".equalsIgnoreCase(fim)) {
				conexao.rollback();
			} else {
				return erro(ERRO_TRANSACAO, new SQLException("Fim de transação inválido: " + fim), fim);
			}
			return 0;
		} catch (SQLException e) {
			return erro(ERRO_TRANSACAO, e, fim);
		}
	}

	public int Disconnect() {
		if (conexao == null) {
			return erro(ERRO_SEM_CONEXAO, new SQLException("Não conectado"), "");
		}
		try {
			conexao.close();
			conexao = null;
			return 0;
		} catch (SQLException e) {
			return erro(ERRO_CONEXAO, e, "");
		}
	}

	private int erro(int codigo, SQLException e, String area) {
		strMsgErro = e.getMessage();
		strArea = area;
		return codigo;
	}
}
