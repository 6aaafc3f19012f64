/*
 * Wraps a single request ID string, set by the constructor and read or replaced through its getter
 * and setter.
 */
package id.co.lormelia.taxi.Data;

public class IdPesan {
    public String ID_request;

    public IdPesan(String mIdRequest){

        ID_request= mIdRequest;
    }

    public String getID_request() {
        return ID_request;
    }

    public void setID_request(String ID_request) {
        this.ID_request = ID_request;
    }
}
