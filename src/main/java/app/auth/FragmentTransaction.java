package app.auth;

/**
 * A set of fragment changes that commit applies together. Each Op names one change by its command
 * number.
 */
public class FragmentTransaction {
    static final int OP_REMOVE = 3;
    static final int OP_HIDE = 4;
    static final int OP_SHOW = 5;
    static final int OP_DETACH = 6;
    static final int OP_ATTACH = 7;

    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction add(int containerId, BaseFragment fragment, String tag) {
        platform.add(containerId, fragment, tag);
        return this;
    }

    public FragmentTransaction detach(BaseFragment fragment) {
        platform.detach(fragment);
        return this;
    }

    public FragmentTransaction attach(BaseFragment fragment) {
        platform.attach(fragment);
        return this;
    }

    /**
     * Adds one change: remove (3), hide (4), show (5), detach (6) or attach (7).
     */
    public void addOp(Op op) {
        switch (op.cmd) {
            case OP_REMOVE:
                platform.remove(op.fragment);
                break;
            case OP_HIDE:
                platform.hide(op.fragment);
                break;
            case OP_SHOW:
                platform.show(op.fragment);
                break;
            case OP_DETACH:
                platform.detach(op.fragment);
                break;
            case OP_ATTACH:
                platform.attach(op.fragment);
                break;
            default:
                throw new IllegalArgumentException("Unsupported fragment op " + op.cmd);
        }
    }

    public int commit() {
        return platform.commit();
    }

    public void commitNowAllowingStateLoss() {
        platform.commitNowAllowingStateLoss();
    }

    static final class Op {
        final int cmd;
        final BaseFragment fragment;

        Op(int cmd, BaseFragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }
}
