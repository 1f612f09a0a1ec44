/*
 * Defines a cancellable loader that yields a non-null T or throws IOException, plus a factory that
 * builds loaders from a T.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface DataFetcher<T> {

    @NonNull
    T loadData() throws IOException;

    interface DataFetcherFactory<T> {
        @NonNull
        DataFetcher<T> create(@NonNull T data);

        @NonNull
        Class<T> getDataClass();
    }

    void cancel();
}
