package br.gov.se.sefaz.background;

/**
 * Base dos processos background que mantêm os arquivos das consultas background: cada um dá
 * todo o ciclo de vida.
 */
public abstract class TransacaoBackgroundManterArquivo extends TransacaoBackground {

	public TransacaoBackgroundManterArquivo(String descricao) {
		super(descricao);
	}

	public abstract void beforeRunTransLess() throws Exception;

	public abstract void beforeRun() throws Exception;

	public abstract void run() throws Exception;

	public abstract void afterRun() throws Exception;

	public abstract void afterRunTransLess() throws Exception;
}
