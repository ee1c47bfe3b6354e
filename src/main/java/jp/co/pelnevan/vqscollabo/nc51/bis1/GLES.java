/*
 * Compiles a fixed vertex and fragment shader pair, links them into one program, makes it current,
 * and stores the program id and the locations of a_Position, a_UV and u_Tex in static fields.
 * makeProgram calls loadShader once per stage. The static handles are shared by every caller, so
 * each makeProgram call overwrites the previous values.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL20VideoRenderer が使う OpenGL ES 2.0 のシェーダ。テクスチャを貼った四角形
 * (TRIANGLE_STRIP の4頂点、位置はクリップ座標、UV は 0..1) を描く頂点シェーダとフラグメント
 * シェーダを1つのプログラムにし、描画側が属性とユニフォームの位置を positionHandle, uvHandle,
 * texHandle で参照する。
 */
public class GLES {
	// 頂点シェーダ: 位置はそのまま、UV はフラグメントシェーダへ渡す
	static final String VERTEX_SHADER =
			"attribute vec4 a_Position;\n" +
			"attribute vec2 a_UV;\n" +
			"varying vec2 v_UV;\n" +
			"void main() {\n" +
			"  gl_Position = a_Position;\n" +
			"  v_UV = a_UV;\n" +
			"}\n";

	// フラグメントシェーダ: テクスチャユニットの色をそのまま出す
	static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 v_UV;\n" +
			"uniform sampler2D u_Tex;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(u_Tex, v_UV);\n" +
			"}\n";

	/**
	 * Set only by makeProgram and 0 until it has run; GL returns -1 for a name it cannot find, and
	 * that value is stored as is.
	 */
	static int program;
	static int positionHandle;
	static int uvHandle;
	static int texHandle;

	/**
	 * プログラムを作って使用中にし、属性とユニフォームの位置を取り出す。GL スレッド
	 * (Renderer.onSurfaceCreated) から呼ぶ。
	 */
	public static int makeProgram() {
		int iVertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int iFragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, iVertex);
		GLES20.glAttachShader(program, iFragment);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A link failure is only logged, so the program is still made current, its locations are
		// read and its id is returned.
		if (status[0] != GLES20.GL_TRUE) {
			Log.d("GLES", "glLinkProgram " + GLES20.glGetProgramInfoLog(program));
		}
		// リンク後はシェーダを持っている必要がない
		GLES20.glDeleteShader(iVertex);
		GLES20.glDeleteShader(iFragment);

		GLES20.glUseProgram(program);
		positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		uvHandle = GLES20.glGetAttribLocation(program, "a_UV");
		texHandle = GLES20.glGetUniformLocation(program, "u_Tex");
		return program;
	}

	/**
	 * Returns the shader id even when compilation fails; only the compiler log goes to the debug
	 * log.
	 */
	private static int loadShader(int arg_iType, String arg_strSource) {
		int iShader = GLES20.glCreateShader(arg_iType);
		GLES20.glShaderSource(iShader, arg_strSource);
		GLES20.glCompileShader(iShader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(iShader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.d("GLES", "glCompileShader " + GLES20.glGetShaderInfoLog(iShader));
		}
		return iShader;
	}
}
