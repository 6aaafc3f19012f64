/*
 * Serializable record of an ID, a namaArmada string and an isSelected flag. Serialization lets it
 * be written into an Intent extra or Bundle and read back as a copy.
 */
package id.co.lormelia.taxi.Data;

import java.io.Serializable;

public class armadaFavorit implements Serializable {
    /**
     * Fixed at 1L; data serialized from an incompatible class with a different value fails to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    public String ID;
    public String namaArmada;
    public boolean isSelected;

    /**
     * Leaves both strings null and isSelected false.
     */
    public armadaFavorit() {

    }

    /**
     * isSelected keeps Java's default of false with this form.
     */
    public armadaFavorit(String ID, String namaArmada) {
        this.ID = ID;
        this.namaArmada = namaArmada;
    }


    public armadaFavorit(String ID, String namaArmada, boolean isSelected) {
        this.ID = ID;
        this.namaArmada = namaArmada;
        this.isSelected = isSelected;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getNamaArmada() {
        return namaArmada;
    }

    public void setNamaArmada(String namaArmada) {
        this.namaArmada = namaArmada;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
