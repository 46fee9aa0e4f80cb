package d.i.a.callback;

public interface Tagged {
}
