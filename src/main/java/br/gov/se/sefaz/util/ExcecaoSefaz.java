package br.gov.se.sefaz.util;

/**
 *	Implementa uma exceção personalizada do Sistema Sefaz, que será utilizada 
 *  para capturar e exibir erros de negócio. 
 */
public class ExcecaoSefaz extends Exception
{
	/**
	 * Checked exception for business errors. Every constructor only passes its message and cause
	 * on to Exception.
	 */
	public ExcecaoSefaz()
    {
        super();
    }

    public ExcecaoSefaz(String message)
    {
        super(message);
    }

    public ExcecaoSefaz(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ExcecaoSefaz(Throwable cause)
    {
        super(cause);
    }
}
