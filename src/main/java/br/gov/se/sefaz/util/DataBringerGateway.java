/*
 * Wraps one DataBringer client for legacy server access. The constructor reads login data and the
 * server address from configuration. beginTransaction connects with them, execute sends commands,
 * and the commit and rollback methods end the transaction through EndTran. Each negative return
 * code is written to the "Legado" log. Messages, the area text and field values are then read back
 * from the same client object.
 */
package br.gov.se.sefaz.util;

import br.com.infonet.util.ConfigFile;

import wit.DataBringer;

/**
 * Acesso ao servidor DataBringer
 */
public class DataBringerGateway
{
    private DataBringer dataBringer;

    private String username = null;
    private String passwordAtual = null;
    private String passwordNova = null;
    private String perfilAcesso = null;
    private String ipServidorDataBringer = null;

    public DataBringerGateway(String appName)
    {
        // User and passwords come from the application's own section. Profile and server always
        // come from the "Sefaz" section.
        username = ConfigFile.getValue(appName, "Replicador.username", "USUARIO1");
        passwordAtual = ConfigFile.getValue(appName, "Replicador.passwordAtual", "SENHA_PLACEHOLDER");
        passwordNova = ConfigFile.getValue(appName, "Replicador.passwordNova", "");
        perfilAcesso = ConfigFile.getValue("Sefaz", "Replicador.perfilAcesso", "sefaz");
        // Each value falls back to the given default when the key is absent from its section.
        ipServidorDataBringer = ConfigFile.getValue("Sefaz", "Replicador.ipServidorDataBringer", "172.20.1.200:4444");

        this.dataBringer = new DataBringer();
    }

    public int execute(String comando) throws Exception
    {
        int codigoRetorno = dataBringer.Execute(comando);
        logErro(codigoRetorno);

        return codigoRetorno;
    }

    public void desconectar() throws Exception
    {
    	logErro(dataBringer.Disconnect());
    }

    public void beginTransaction() throws Exception
    {
        // Connect gets both the current and the new password, and the new one is empty unless
        // configured.
        logErro(dataBringer.Connect(username, passwordAtual, passwordNova, perfilAcesso, ipServidorDataBringer));
    }

    public void commitTransaction() throws Exception
    {
        logErro(dataBringer.EndTran("COMMIT"));
    }

    public void rollbackTransaction() throws Exception
    {
        logErro(dataBringer.EndTran("ROLLBACK"));
    }

    public int moreResults()
    {
        return dataBringer.MoreResults();
    }

    /**
     * The code argument is not used: the text is whatever the client last left in strMsgErro.
     */
    public String getMsgErro(int codigoRetorno) throws Exception
    {
        return dataBringer.strMsgErro;
    }

    public String getStrMsgErro()
    {
        return dataBringer.strMsgErro;
    }

    public String getStrArea()
    {
        return dataBringer.strArea;
    }

    public String getField(int numField)
    {
        return dataBringer.Fields(numField);
    }

    /**
     * Only logs and never throws for a bad code, so callers must check the returned code
     * themselves; zero and positive codes are silent. For example, -601 writes the code line and
     * then an INFO line, while -5 writes the code line and then an ERRO line.
     */
    private void logErro(int codigoRetorno) throws Exception
    {
        if (codigoRetorno < 0)
        {
            Debugger.log("Legado", "DataBringer" + "...codigoRetorno: " + codigoRetorno);

            // -601 é registrado apenas como informação
            if (codigoRetorno == -601)
                Debugger.log("Legado", "DataBringer INFO: " + getMsgErro(codigoRetorno) + " StrArea " + getStrArea());
            else
                Debugger.log("Legado", "DataBringer ERRO: " + getMsgErro(codigoRetorno) + " StrArea " + getStrArea());
        }
    }

}
