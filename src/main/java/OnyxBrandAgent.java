/*
 * Installs a class-file transformer at JVM startup that rewrites three window and splash-screen
 * classes as they load, so they show a different title and artwork. The transformer filters by
 * internal class name and passes matching bytes to patch. patch parses them into an ASM tree,
 * edits chosen methods in place and counts each edit. A class with no edit, or any failure while
 * patching, yields null, so the JVM loads the unchanged bytes. An edited tree is written back with
 * stack and local sizes recomputed.
 */
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import jdk.internal.org.objectweb.asm.ClassReader;
import jdk.internal.org.objectweb.asm.ClassWriter;
import jdk.internal.org.objectweb.asm.Opcodes;
import jdk.internal.org.objectweb.asm.tree.AbstractInsnNode;
import jdk.internal.org.objectweb.asm.tree.ClassNode;
import jdk.internal.org.objectweb.asm.tree.InsnList;
import jdk.internal.org.objectweb.asm.tree.InsnNode;
import jdk.internal.org.objectweb.asm.tree.LdcInsnNode;
import jdk.internal.org.objectweb.asm.tree.MethodInsnNode;
import jdk.internal.org.objectweb.asm.tree.MethodNode;
import jdk.internal.org.objectweb.asm.tree.VarInsnNode;

public final class OnyxBrandAgent {
    /**
     * Entry point run before main when the jar is attached as a Java agent; it only registers the
     * transformer, which then sees each class loaded afterwards.
     */
    public static void premain(String agentArgs, Instrumentation instrumentation) {
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                    ProtectionDomain protectionDomain, byte[] classfileBuffer) {
                // Names arrive in internal slash form, and the inner class keeps its $2 suffix, so
                // each target is matched exactly.
                if (!"org/lwjgl/opengl/Display".equals(className)
                        && !"net/minecraftforge/fml/client/SplashProgress".equals(className)
                        && !"net/minecraftforge/fml/client/SplashProgress$2".equals(className)) {
                    return null;
                }
                // Catching Throwable keeps a malformed or unexpected class from breaking loading;
                // the original bytes are used instead.
                try {
                    return patch(className, classfileBuffer);
                } catch (Throwable t) {
                    System.err.println("[Onyx Mine] Branding fallback: " + t);
                    return null;
                }
            }
        });
    }

    private static byte[] patch(String className, byte[] classBytes) {
        ClassNode cn = new ClassNode();
        new ClassReader(classBytes).accept(cn, 0);
        // Counts edits across all methods; it decides whether new bytes are produced at all.
        int applied = 0;

        for (MethodNode mn : cn.methods) {
            if (className.endsWith("/Display")
                    && mn.name.equals("setTitle")
                    && mn.desc.equals("(Ljava/lang/String;)V")) {
                // Overwrite the title argument before the original body runs
                InsnList patch = new InsnList();
                patch.add(new LdcInsnNode("Onyx Mine"));
                // Slot 0 holds the first argument of a static method, so the body that follows
                // reads the constant instead of the caller's title.
                patch.add(new VarInsnNode(Opcodes.ASTORE, 0));
                // insert with no anchor puts the list at the very start of the method, ahead of
                // every original instruction.
                mn.instructions.insert(patch);
                applied++;
                continue;
            }

            // Every method of this class is scanned, and any string constant equal to the old path
            // is replaced, so several hits in one method each count.
            if (className.endsWith("/SplashProgress")) {
                for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                    if (insn instanceof LdcInsnNode
                            && "textures/gui/title/mojang.png".equals(((LdcInsnNode) insn).cst)) {
                        ((LdcInsnNode) insn).cst = "onyx:textures/gui/title/onyx.png";
                        applied++;
                    }
                }
                continue;
            }

            if (className.endsWith("SplashProgress$2")) {
                if (mn.name.equals("run") && mn.desc.equals("()V")) {
                    for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                        if (insn instanceof MethodInsnNode) {
                            MethodInsnNode invoke = (MethodInsnNode) insn;
                            // Matches a Texture constructor call whose descriptor ends in a
                            // boolean parameter, which is pushed just before the call.
                            if (invoke.owner.endsWith("SplashProgress$Texture")
                                    && invoke.name.equals("<init>")
                                    && invoke.desc.endsWith("Z)V")) {
                                // Skip labels/line numbers to reach the boolean constructor argument
                                AbstractInsnNode previous = insn.getPrevious();
                                // ASM gives labels, line numbers and frames an opcode of -1, so
                                // this walks back to the last real instruction.
                                while (previous != null && previous.getOpcode() < 0) {
                                    previous = previous.getPrevious();
                                }
                                // Only a literal false is flipped; any other way of computing the
                                // argument is left unchanged.
                                if (previous != null && previous.getOpcode() == Opcodes.ICONST_0) {
                                    mn.instructions.set(previous, new InsnNode(Opcodes.ICONST_1));
                                    applied++;
                                }
                            }
                        }
                    }
                    continue;
                }

                // The whole body is replaced by a bare return, and try blocks and local tables are
                // dropped because they would point at removed labels.
                if (mn.name.equals("drawBar") || mn.name.equals("drawMemoryBar")) {
                    mn.instructions.clear();
                    mn.tryCatchBlocks.clear();
                    if (mn.localVariables != null) {
                        mn.localVariables.clear();
                    }
                    mn.instructions.add(new InsnNode(Opcodes.RETURN));
                    applied++;
                    continue;
                }

                if (mn.name.equals("setColor") && mn.desc.equals("(I)V")) {
                    mn.instructions.clear();
                    mn.tryCatchBlocks.clear();
                    if (mn.localVariables != null) {
                        mn.localVariables.clear();
                    }
                    // Always draw in white: glColor3ub(-1, -1, -1)
                    for (int i = 0; i < 3; i++) {
                        // Each -1 is read as a byte, 0xFF, which is 255 per channel for the
                        // unsigned GL call; the int argument is ignored.
                        mn.instructions.add(new InsnNode(Opcodes.ICONST_M1));
                    }
                    mn.instructions.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            "org/lwjgl/opengl/GL11",
                            "glColor3ub",
                            "(BBB)V",
                            false));
                    mn.instructions.add(new InsnNode(Opcodes.RETURN));
                    applied++;
                }
            }
        }

        // Returning null tells the JVM the class was not changed.
        if (applied == 0) {
            return null;
        }

        // COMPUTE_MAXS fixes max stack and locals, needed because setColor now pushes three values
        // onto the stack.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cn.accept(cw);
        System.out.println("[Onyx Mine] Applied branding to " + className + " (" + applied + ")");
        return cw.toByteArray();
    }

}
