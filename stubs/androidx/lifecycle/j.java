// Stand-in for AndroidX's lifecycle observer marker (short name j).
package androidx.lifecycle;

public interface j {
}
