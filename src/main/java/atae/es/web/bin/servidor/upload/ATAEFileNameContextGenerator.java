package atae.es.web.bin.servidor.upload;

import com.ibm.dse.base.Context;

public class ATAEFileNameContextGenerator extends ATAEFileNameGenerator
{
	/**
	 * Null until setContext is called; the reference is stored as given.
	 */
	public Context aCtxtParameters;
	/**
	 * Se almacena el contexto en el generador
	 */
	public void setContext(Context paramCtxt){
		aCtxtParameters=paramCtxt;
	}
}
