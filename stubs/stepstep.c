/*
 * STAND-IN for the native analysis library Stepstep (Stepstep_JNIDLL), which is the
 * maker's and can't be had here. It implements only the natives of
 * garmelia.nativeinterface.Stepstep that the programs call, and computes everything from
 * the dump it is given:
 *   - the memory image: the first *.hex file in the dump folder, "address word" (hex) a line;
 *     each run of consecutive addresses (8 bytes apart) is a function;
 *   - the stream: the executed addresses, one (hex) a line; the compressed stream has
 *     "address count" a line, count instructions executed one after the other from address.
 * A function's weight is the number of executions of its words, its length the number of words.
 * What it writes for the GUI (DOT, dump text, report) goes to $TMPDIR (or /tmp).
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define STEP 8

typedef struct { unsigned long addr, word; long count; } Insn;
typedef struct { int first, last; long weight; } Fn;
typedef struct { unsigned long from, to; long count; } Edge;

static Insn *insns; static int ninsns;
static unsigned long *trace; static long ntrace;
static Fn *fns; static int nfns;
static char image_name[1024];

static int by_addr(const void *a, const void *b) {
	unsigned long x = ((const Insn *) a)->addr, y = ((const Insn *) b)->addr;
	return x < y ? -1 : x > y;
}

static int find_insn(unsigned long addr) {
	int lo = 0, hi = ninsns - 1;
	while (lo <= hi) {
		int mid = (lo + hi) / 2;
		if (insns[mid].addr == addr) return mid;
		if (insns[mid].addr < addr) lo = mid + 1; else hi = mid - 1;
	}
	return -1;
}

static void push_trace(unsigned long addr) {
	static long cap;
	if (ntrace == cap) { cap = cap ? 2 * cap : 1024; trace = realloc(trace, cap * sizeof *trace); }
	trace[ntrace++] = addr;
}

static void path_join(char *out, size_t size, const char *dir, const char *name) {
	size_t n = strlen(dir);
	snprintf(out, size, "%s%s%s", dir, (n > 0 && dir[n - 1] == '/') ? "" : "/", name);
}

/* Reads image and stream and derives counts and functions. */
static int load(const char *dir, const char *stream, int compressed) {
	char path[4096], line[256];
	DIR *d = opendir(dir);
	struct dirent *e;
	FILE *f;
	int cap = 0, i;
	ninsns = 0; ntrace = 0; nfns = 0; image_name[0] = 0;
	if (!d) { fprintf(stderr, "Stepstep: dump folder %s not found\n", dir); return 0; }
	while ((e = readdir(d)) != NULL) {
		size_t n = strlen(e->d_name);
		if (n > 4 && strcmp(e->d_name + n - 4, ".hex") == 0) { snprintf(image_name, sizeof image_name, "%s", e->d_name); break; }
	}
	closedir(d);
	if (!image_name[0]) { fprintf(stderr, "Stepstep: no *.hex in %s\n", dir); return 0; }
	path_join(path, sizeof path, dir, image_name);
	if (!(f = fopen(path, "r"))) return 0;
	while (fgets(line, sizeof line, f)) {
		unsigned long a, w;
		if (sscanf(line, "%lx %lx", &a, &w) != 2) continue;
		if (ninsns == cap) { cap = cap ? 2 * cap : 256; insns = realloc(insns, cap * sizeof *insns); }
		insns[ninsns].addr = a; insns[ninsns].word = w; insns[ninsns].count = 0; ninsns++;
	}
	fclose(f);
	qsort(insns, ninsns, sizeof *insns, by_addr);

	if (!(f = fopen(stream, "r"))) { fprintf(stderr, "Stepstep: stream %s not found\n", stream); return 0; }
	while (fgets(line, sizeof line, f)) {
		unsigned long a; long count = 1;
		int got = compressed ? sscanf(line, "%lx %ld", &a, &count) : sscanf(line, "%lx", &a);
		if (got < 1) continue;
		while (count-- > 0) { push_trace(a); a += STEP; }
	}
	fclose(f);
	for (long t = 0; t < ntrace; t++) {
		int k = find_insn(trace[t]);
		if (k >= 0) insns[k].count++;
	}

	fns = realloc(fns, (ninsns + 1) * sizeof *fns);
	for (i = 0; i < ninsns; i++) {
		if (i == 0 || insns[i].addr != insns[i - 1].addr + STEP) {
			fns[nfns].first = i; fns[nfns].weight = 0; nfns++;
		}
		fns[nfns - 1].last = i;
		fns[nfns - 1].weight += insns[i].count;
	}
	return 1;
}

static FILE *temp_file(char *path, size_t size, const char *name) {
	const char *tmp = getenv("TMPDIR");
	char dir[2048];
	snprintf(dir, sizeof dir, "%s/stepstep_%d", tmp && *tmp ? tmp : "/tmp", (int) getpid());
	mkdir(dir, 0755);
	path_join(path, size, dir, name);
	return fopen(path, "w");
}

static jstring done(JNIEnv *env, FILE *f, const char *path) {
	if (f) fclose(f);
	return (*env)->NewStringUTF(env, path);
}

static void write_report(FILE *f) {
	fprintf(f, "Analysis of %s: %d words, %ld executed instructions, %d functions\n", image_name, ninsns, ntrace, nfns);
	for (int i = 0; i < nfns; i++) {
		int len = fns[i].last - fns[i].first + 1;
		fprintf(f, "Function #%d %lx => %lx: %ld executions, %d words, %.1f exe/ins\n", i,
				insns[fns[i].first].addr, insns[fns[i].last].addr, fns[i].weight, len, (double) fns[i].weight / len);
	}
}

static void mkdirs(const char *dir) {
	char buf[4096];
	snprintf(buf, sizeof buf, "%s", dir);
	for (char *p = buf + 1; *p; p++) {
		if (*p == '/') { *p = 0; mkdir(buf, 0755); *p = '/'; }
	}
	mkdir(buf, 0755);
}

JNIEXPORT void JNICALL Java_garmelia_nativeinterface_Stepstep_doInit(JNIEnv *env, jclass c,
		jstring directory, jstring streamfile, jboolean compressed, jint noloop, jint loop) {
	const char *dir = (*env)->GetStringUTFChars(env, directory, 0);
	const char *stream = (*env)->GetStringUTFChars(env, streamfile, 0);
	load(dir, stream, compressed);
	(*env)->ReleaseStringUTFChars(env, directory, dir);
	(*env)->ReleaseStringUTFChars(env, streamfile, stream);
}

JNIEXPORT jint JNICALL Java_garmelia_nativeinterface_Stepstep_getFunctionCount(JNIEnv *env, jclass c) {
	return nfns;
}

JNIEXPORT jlong JNICALL Java_garmelia_nativeinterface_Stepstep_getFunctionStart(JNIEnv *env, jclass c, jint i) {
	return i >= 0 && i < nfns ? (jlong) insns[fns[i].first].addr : 0;
}

JNIEXPORT jlong JNICALL Java_garmelia_nativeinterface_Stepstep_getFunctionEnd(JNIEnv *env, jclass c, jint i) {
	return i >= 0 && i < nfns ? (jlong) insns[fns[i].last].addr : 0;
}

JNIEXPORT jint JNICALL Java_garmelia_nativeinterface_Stepstep_getFunctionWeight(JNIEnv *env, jclass c, jint i) {
	return i >= 0 && i < nfns ? (jint) fns[i].weight : 0;
}

JNIEXPORT jint JNICALL Java_garmelia_nativeinterface_Stepstep_getFunctionLength(JNIEnv *env, jclass c, jint i) {
	return i >= 0 && i < nfns ? fns[i].last - fns[i].first + 1 : 0;
}

/* CFG of a range: a node a word, an edge for each step of the stream inside the range.
 * Backward edges (loops) are bold; jumps wider than noloop (forward) or loop (backward) words are red. */
JNIEXPORT jstring JNICALL Java_garmelia_nativeinterface_Stepstep_buildCfg(JNIEnv *env, jclass c,
		jlong start, jlong end, jint noloop, jint loop, jboolean disass) {
	char path[4096], name[128];
	Edge *edges = NULL;
	int nedges = 0, cap = 0;
	unsigned long s = (unsigned long) start, e = (unsigned long) end;
	snprintf(name, sizeof name, "cfg_%lx_%lx%s.dot", s, e, disass ? "_dis" : "");
	FILE *f = temp_file(path, sizeof path, name);
	if (!f) return done(env, f, path);
	fprintf(f, "digraph cfg_%lx_%lx {\n\tnode [shape=box, fontname=Courier];\n", s, e);
	for (int i = 0; i < ninsns; i++) {
		if (insns[i].addr < s || insns[i].addr > e) continue;
		if (disass) fprintf(f, "\t\"%lx\" [label=\"%lx: %08lx\\n%ldx\"];\n", insns[i].addr, insns[i].addr, insns[i].word, insns[i].count);
		else fprintf(f, "\t\"%lx\" [label=\"%lx\\n%ldx\"];\n", insns[i].addr, insns[i].addr, insns[i].count);
	}
	for (long t = 1; t < ntrace; t++) {
		unsigned long a = trace[t - 1], b = trace[t];
		int k;
		if (a < s || a > e || b < s || b > e) continue;
		for (k = 0; k < nedges && !(edges[k].from == a && edges[k].to == b); k++);
		if (k == nedges) {
			if (nedges == cap) { cap = cap ? 2 * cap : 64; edges = realloc(edges, cap * sizeof *edges); }
			edges[k].from = a; edges[k].to = b; edges[k].count = 0; nedges++;
		}
		edges[k].count++;
	}
	for (int k = 0; k < nedges; k++) {
		int backward = edges[k].to <= edges[k].from;
		unsigned long width = (backward ? edges[k].from - edges[k].to : edges[k].to - edges[k].from) / STEP;
		fprintf(f, "\t\"%lx\" -> \"%lx\" [label=\"%ld\"%s%s];\n", edges[k].from, edges[k].to, edges[k].count,
				backward ? ", style=bold" : "", width > (unsigned long) (backward ? loop : noloop) ? ", color=red" : "");
	}
	fprintf(f, "}\n");
	free(edges);
	return done(env, f, path);
}

JNIEXPORT jstring JNICALL Java_garmelia_nativeinterface_Stepstep_writeDump(JNIEnv *env, jclass c, jlong start, jlong end) {
	char path[4096], name[128];
	snprintf(name, sizeof name, "dump_%lx_%lx.txt", (unsigned long) start, (unsigned long) end);
	FILE *f = temp_file(path, sizeof path, name);
	if (!f) return done(env, f, path);
	fprintf(f, "address  word      executions\n");
	for (int i = 0; i < ninsns; i++) {
		if (insns[i].addr >= (unsigned long) start && insns[i].addr <= (unsigned long) end)
			fprintf(f, "%lx %08lx %ld\n", insns[i].addr, insns[i].word, insns[i].count);
	}
	return done(env, f, path);
}

JNIEXPORT jstring JNICALL Java_garmelia_nativeinterface_Stepstep_doAnalysis(JNIEnv *env, jclass c) {
	char path[4096];
	FILE *f = temp_file(path, sizeof path, "analysis.txt");
	if (f) write_report(f);
	return done(env, f, path);
}

/* The memory image: every word from the lowest to the highest address, gaps filled with 0. */
JNIEXPORT void JNICALL Java_garmelia_nativeinterface_Stepstep_writeMemoryDump(JNIEnv *env, jclass c, jstring directory) {
	char path[4096];
	const char *dir = (*env)->GetStringUTFChars(env, directory, 0);
	path_join(path, sizeof path, dir, "memory.img");
	(*env)->ReleaseStringUTFChars(env, directory, dir);
	FILE *f = fopen(path, "w");
	if (!f || ninsns == 0) { if (f) fclose(f); return; }
	for (unsigned long a = insns[0].addr, i = 0; a <= insns[ninsns - 1].addr; a += STEP) {
		unsigned long w = 0;
		if (insns[i].addr == a) w = insns[i++].word;
		fprintf(f, "%lx: %08lx\n", a, w);
	}
	fclose(f);
}

/* Creates in outdir the dump that the simulator reads: the image, the plain stream,
 * parameters.yml with the options given and translationtable.txt (original and created
 * address of each word, tab-separated; no code is moved, so both are the same);
 * with statistics also the report. */
JNIEXPORT void JNICALL Java_garmelia_nativeinterface_Stepstep_doEverything(JNIEnv *env, jclass c,
		jstring mdump, jstring stream, jboolean compressed, jboolean pexv2, jint param1, jint param2,
		jboolean bpred, jstring outdir, jboolean statistics, jboolean removeFalse, jboolean inline_,
		jintArray finline, jboolean reschedule, jboolean shift, jintArray blockshift) {
	char path[4096];
	const char *dir = (*env)->GetStringUTFChars(env, mdump, 0);
	const char *str = (*env)->GetStringUTFChars(env, stream, 0);
	const char *out = (*env)->GetStringUTFChars(env, outdir, 0);
	FILE *f;
	if (load(dir, str, compressed)) {
		mkdirs(out);
		path_join(path, sizeof path, out, image_name);
		if ((f = fopen(path, "w"))) {
			for (int i = 0; i < ninsns; i++) fprintf(f, "%lx %08lx\n", insns[i].addr, insns[i].word);
			fclose(f);
		}
		path_join(path, sizeof path, out, "stream.str");
		if ((f = fopen(path, "w"))) {
			for (long t = 0; t < ntrace; t++) fprintf(f, "%lx\n", trace[t]);
			fclose(f);
		}
		path_join(path, sizeof path, out, "translationtable.txt");
		if ((f = fopen(path, "w"))) {
			for (int i = 0; i < ninsns; i++) fprintf(f, "%lx\t%lx\n", insns[i].addr, insns[i].addr);
			fclose(f);
		}
		path_join(path, sizeof path, out, "parameters.yml");
		if ((f = fopen(path, "w"))) {
			jint fi[4] = {0}, bs[6] = {0};
			if (finline && (*env)->GetArrayLength(env, finline) >= 4) (*env)->GetIntArrayRegion(env, finline, 0, 4, fi);
			if (blockshift && (*env)->GetArrayLength(env, blockshift) >= 6) (*env)->GetIntArrayRegion(env, blockshift, 0, 6, bs);
			fprintf(f, "path_dump_directory: %s\npath_stream_file: %s\ncompressed: %s\n", dir, str, compressed ? "true" : "false");
			fprintf(f, "do_pex: %s\npex_max_length: %d\npex_max_length_in_loops: %d\n", pexv2 ? "true" : "false", param1, param2);
			fprintf(f, "do_branch_prediction: %s\ndo_generate_statistics: %s\ndo_reduce_false_ddeps: %s\n",
					bpred ? "true" : "false", statistics ? "true" : "false", removeFalse ? "true" : "false");
			fprintf(f, "do_reschedule_single_blocks: %s\ndo_function_inlining: %s\nfinline_parameters: %d %d %d %d\n",
					reschedule ? "true" : "false", inline_ ? "true" : "false", fi[0], fi[1], fi[2], fi[3]);
			fprintf(f, "do_static_speculation: %s\nsspec_parameters: %d %d %d %d %d %d\n",
					shift ? "true" : "false", bs[0], bs[1], bs[2], bs[3], bs[4], bs[5]);
			fclose(f);
		}
		if (statistics) {
			path_join(path, sizeof path, out, "statistics.txt");
			if ((f = fopen(path, "w"))) { write_report(f); fclose(f); }
		}
	}
	(*env)->ReleaseStringUTFChars(env, mdump, dir);
	(*env)->ReleaseStringUTFChars(env, stream, str);
	(*env)->ReleaseStringUTFChars(env, outdir, out);
}
