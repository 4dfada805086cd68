/**
 *	Richiesta ricevuta dal client, riempita da Gson
 *	con i nomi JSON dei campi.
 */

public class Request {
	private String action;
	private String header[];
	private Element content[];

	public String getAction() {
		return action;
	}

	public String[] getHeader() {
		return header;
	}

	public Element[] getContent() {
		return content;
	}

	/* Azione nota e, per lo scontrino, intestazione e righe presenti */
	public boolean isCorrectlyFormed() {
		// Only a receipt needs both header and content; an empty content array still passes. A
		// null or unknown action gives false.
		if ("stampaScontrino".equals(action))
			return header != null && content != null;
		return "apriCassetto".equals(action) || "chiusuraFiscale".equals(action);
	}
}
