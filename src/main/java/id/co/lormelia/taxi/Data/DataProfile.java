/*
 * Holds a user profile's name, phone number, email and password as public strings. The three
 * constructors fill none, three or all four fields, and any field left out stays null until its
 * setter is called.
 */
package id.co.lormelia.taxi.Data;

public class DataProfile {
    public String namaProfile;
    public String no_Hp;
    public String Email;
    public String Password;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public DataProfile(){

    }
    /**
     * Password stays null with this form, so getPassword returns null until setPassword is called.
     */
    public DataProfile(String namaProfile, String no_Hp, String Email){
        this.namaProfile = namaProfile;
        this.no_Hp = no_Hp;
        this.Email = Email;
    }
    public DataProfile(String namaProfile, String no_Hp, String Email, String Password){
        this.namaProfile = namaProfile;
        this.no_Hp = no_Hp;
        this.Email = Email;
        this.Password = Password;
    }

    public String getNamaProfile() {
        return namaProfile;
    }

    public String getNo_Hp() {
        return no_Hp;
    }

    public String getEmail() {
        return Email;
    }

    public String getPassword() {
        return Password;
    }

    public void setNamaProfile(String namaProfile) {
        this.namaProfile = namaProfile;
    }

    public void setNo_Hp(String no_Hp) {
        this.no_Hp = no_Hp;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
