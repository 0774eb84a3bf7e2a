/*
 * Declares one Retrofit GET request whose path is the given id and whose reply is a list of
 * Vehicle.
 */
package nz.quavato.plashback;

import java.util.List;

import nz.quavato.plashback.DataObject.Vehicle;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RequestInterface {
    @GET("{id}")
    Call<List<Vehicle>> getUserData(@Path("id") String id);
}
