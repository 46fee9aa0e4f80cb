package d.i.a.callback;

public interface Marker {
}
