// Stand-in for the coroutines library's cancellable continuation; that library can't be had here.
package v3;

public interface p0 {
    void l(Throwable error);
}
