/**
 *	Riga dello scontrino: reparto, descrizione, prezzo e quantita'.
 */

public class Element {
	/**
	 * Department number kept as text; in the test, numRep "1" with price 120 reaches the register
	 * as R1 and $120.
	 */
	private String numRep;
	private String name;
	private int price;
	private int quantity;

	public String getNumRep() {
		return numRep;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}
}
