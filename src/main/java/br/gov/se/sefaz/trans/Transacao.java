/*
 * Base transaction for the applications. initialize and process prefix the current thread's name
 * with the application name, clear the message and hand TransacaoSAC instances to SACManager.
 * initialize can also clear an editable source and ends with the initializeTransaction hook.
 * onException logs errors that are not aborts through Util.setLogException and optionally mails
 * them. onExceptionInitialize logs and always ends by throwing TransactionAbortException.
 */
package br.gov.se.sefaz.trans;

import br.com.infonet.security.trans.util.SessionTransaction;
import br.com.infonet.security.util.Util;
import br.com.infonet.system.Document;
import br.com.infonet.system.trans.CriticalAbortException;
import br.com.infonet.system.trans.Exceptions;
import br.com.infonet.system.trans.TransactionAbortException;
import br.com.infonet.system.trans.TransactionException;
import br.com.infonet.util.ConfigFile;
import br.gov.se.sefaz.sac.SACManager;
import br.gov.se.sefaz.sac.TransacaoSAC;
import br.gov.se.sefaz.util.MensagemEmail;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Transacao extends SessionTransaction implements Credencial {
    
	private static final long serialVersionUID = 1L;

public void initialize() throws Exception{
    try{
      super.initialize();
      // Renaming first means output from the rest of the call carries the application name.
      this.renameThread();
      
      this.setMessage("");
      
      
	  Document source = this.getSource();
	  // autoClear returns false here; a subclass overrides it to start each call with an empty
	  // source.
	  if ((source!=null)&&(source.isEditable())&&(this.autoClear())){
		source.clear();
	  }
	  
      if (this instanceof TransacaoSAC) {
    	SACManager.initializeSACTrans(this);
      }
      
      // The hook runs last, so its exceptions also go to onExceptionInitialize.
      this.initializeTransaction();
      
    }catch(Exception e){
      this.onExceptionInitialize(e);
    }
  }

  public void initializeTransaction() throws Exception {
  }
   
  public void process() throws Exception{
    super.process();
    
    this.renameThread();
    
    this.setMessage("");
    
    if (this instanceof TransacaoSAC) {
      SACManager.processSACTrans(this);
    }
  }

  
  
  // Prefixa o nome da thread corrente com o nome da aplicacao
  private void renameThread(){
        Thread thread = Thread.currentThread();
        String appname = this.getAppName();
        String threadname = thread.getName();
        // Already-prefixed names stay as they are, so repeated calls don't stack prefixes.
        // "pool:5" becomes "APP:5", and "worker" becomes "APP: worker".
        if ( threadname.indexOf(appname) < 0 ){
          int posicao = threadname.indexOf(":");
          if (posicao>0){
            threadname = appname + threadname.substring(posicao);
          }else{
            threadname = appname+": "+threadname;
          }
          thread.setName(threadname);
        }      
  }
  
  public String getUsuarioLogado() {
	    return this.getUserId();
	  }  

  
  protected boolean autoClear(){
	  return false;
  }


  public void doInitialize() throws Exception {
   
  }
  
  public void doProcess() throws Exception {
   
  }

  
  public void onException(Exception e) throws TransactionException, TransactionAbortException, CriticalAbortException {
    super.onException(e);
 
    // Aborts, even when nested, are neither logged nor mailed.
    if(!(Exceptions.getNestedException(e) instanceof TransactionAbortException)) {
      String appName  = this.getAppName().toUpperCase();
      // Mail is sent only when the Mail/ErroAplicacao setting is "sim"; the default is "nao".
      boolean enviaEmail = ConfigFile.getValue("Mail", "ErroAplicacao", "nao").equalsIgnoreCase("sim");
      String servidor = "DESCONHECIDO";
      try{
        // The first eight characters of the host string are used both in the subject choice and in
        // the body.
        servidor = java.net.InetAddress.getLocalHost().toString().substring(0,8);
        if(enviaEmail) {          
          String para = "";
          // Four applications share one team recipient; every other application gets a recipient
          // built from its own name.
          if(appName.equalsIgnoreCase("SAIF") || 
             appName.equalsIgnoreCase("FROTA") ||
             appName.equalsIgnoreCase("CORPORATIVO") ||
             appName.equalsIgnoreCase("PONTO")) {
            para = "equipesaif@orgao.example";
          } else {
            para = "equipe" + appName.toLowerCase() + "@orgao.example";
          }        
          SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
          Date horaErro = new Date();        
          String assunto = "Erro em "+((servidor.toLowerCase().indexOf("de")<0)?"Produção":"Homologação")+"!";
          String corpo = "["+sdf.format(horaErro)+"] : Erro no servidor:"+servidor.toUpperCase()+"\n"+
          "USUARIO : "+this.getUsuarioLogado()+"\n"+
          "APPNAME : "+appName+" / TRANSID : "+this.getId()+"\n"+
          "MENSAGEM : "+e.getMessage();
          MensagemEmail.getMensagemEmail().enviar(para, "\"Gerência de Sistemas\" <gerencia@orgao.example>", assunto, corpo);
        }
        // Logs the cause's text when there is one, with single quotes replaced by '|'. Failures in
        // mailing or logging are only printed, so they never replace the original error.
        Util.setLogException(appName, this.getId(), this.getUsuarioLogado(), ((e.getCause()!=null)?e.getCause():e).toString().replace('\'','|'), servidor);
      }catch(Exception e2){
        e2.printStackTrace();
      }
    }
  }
  
  public void onExceptionInitialize(Exception exception) throws TransactionException, TransactionAbortException, CriticalAbortException {
    super.onException(exception);

    if(!(Exceptions.getNestedException(exception) instanceof TransactionAbortException)) {
      String appName;
      String servidor;
      try {
        appName  = this.getAppName().toUpperCase();
        servidor = InetAddress.getLocalHost().toString();
        // A host string like "name/addr" keeps only the part before "/"; without a slash, the
        // first nine characters are kept.
        int posFim = servidor.indexOf("/");                  
        if(posFim > 0) {
          servidor = servidor.substring(0,posFim);
        } else {
          servidor = servidor.substring(0,9);
        }                  
        // The logged text is capped at 1000 characters.
        Util.setLogException(appName, this.getId(), this.getUsuarioLogado(), (exception.toString().length()>1000)?exception.toString().substring(0,1000):exception.toString(), servidor);
        // This is caught by the next clause, which prints the original and rethrows. That clause
        // must stay before the generic catch so the fixed message survives.
        throw new TransactionAbortException("Serviço não disponível no momento!");
      }
      catch(TransactionAbortException transactionAbortException) {
         exception.printStackTrace();
         throw transactionAbortException;
      }
      catch(Exception e2) {
        e2.printStackTrace();
        throw new TransactionAbortException(e2.getMessage());
      }      
    }
    // Aborts reach this line and are rethrown with their own message, so the method never returns
    // normally.
    throw new TransactionAbortException(exception.getMessage());
  }

}
